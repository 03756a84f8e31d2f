import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Secrit_II extends MIDlet {
 public Display display;//屏幕显示对象   
 GameCanvas screen;//游戏主屏幕
 public static int launchCount = 0;
   
 /**启动或显示程序*/
  public void startApp(){
	  // launchCount keeps later startApp calls, made after a pause, from building a second
	  // GameCanvas and starting another thread; only the first call does so.
	  if(launchCount==0){
		  new GameCanvas(this, 0).startThread();
		  launchCount++;
	 	}else{
		  resumeGame();
	 	}     
  }   
 
 /**暂停程序*/
 public void pauseApp(){
 }//pauseApp()     
 
 /**退出程序*/
 public void destroyApp(boolean unconditional){     
 }//destroyApp()
 
 /** 创建游戏主屏幕 */
 public void initScreen(){
     // Each call builds a new GameCanvas, so restartGame discards the old screen rather than
     // reusing it.
     screen = new GameCanvas(this);//初始化游戏主屏幕
     display = Display.getDisplay(this);
     display.setCurrent(screen); //设定唯一显示的屏幕
 }//initScreen()

 /** 继续游戏 */
 public void resumeGame(){
 }//resumeGame()
 
 /** 重新启动游戏 */
 public void restartGame(){
     initScreen();//重新初始化游戏主屏幕
 }//restartGame()
 
 /** 游戏的继续运行 */
 public void resumeFromPause(){
     resumeGame();//继续游戏
 }//resumeFromPause()
}//class Secrit_II
