import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator 2.0.4 for tests: headless, in-memory RMS, 320x240 screen. Call start() before new MIDlet()/Canvas. */
public final class Emulator {
    private static boolean started;
    public static synchronized void start() {
        if (!started) {
            Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "320", "240"});
            // 2.0.4 resizes only the full-screen area; make normal-mode Canvas 320x240 too
            ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, 320, 240));
            started = true;
        }
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager()); // empty RMS
        MIDletBridge.setThreadMIDletContext(null); // the next new MIDlet() on this thread gets its own context
    }
}
