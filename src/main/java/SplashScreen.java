/*
 * Runs the opening screen and the exit dialog on a 240x320 canvas. ReadmenuImage must run first to
 * load the title picture and prompts, which DrawLogo shows while St is below 40. UpdataLogo, on a
 * left or right soft key, turns sound on or off, loads the animation frames and sets St to 40.
 * From then each DrawLogo call advances St as a frame counter, starts the MIDI player at St 55
 * when sound is on, and at St 145 frees its images and hands over to game.nextScene 3.
 * DrawLogoMenu and DoLogoMenu draw and answer the exit confirmation chosen by DW.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/* 欢迎界面*/
public class SplashScreen
{
    GameCanvas game;

    int W = 240;
    int H = 320;

    /* 退出确认：为 false 时 exit() 才真正退出 */
    boolean ExitLock = true;
    /**
     * UpdataLogo acts only while Yes is true; DrawLogo clears it on the first animation frame, so
     * later soft key presses are ignored.
     */
    boolean Yes = true;

    boolean Play = false;

    int px = 120;
    int	py = 160;

    Image TapepImage=null;
    Image[] tappersImage;
    Image[] catImage;
    Image[] promptImage = new Image[2];

    int tappersIndex = 0;
    int catIndex1 = 1;
    int catIndex2 = 2;


    Image midmap ;

    String[] URL = {"\u0237\ufffd\ufffd\ufffd\u02f3\ufffd", "http://3g.portal.example"};

    final static int Exit=0;
    final static int ExitNow=1;
    int DW=Exit;		//退出选项

    Image Tm_Exit;
    Image [] Tm_Ex;

    int C=0;
    /**
     * Below 40 the title screen waits for a key; from 40 to 145 it counts animation frames.
     */
    public int St=0;
    int Ad;

    public SplashScreen(GameCanvas  g)
    {
        this.game=g;
    }
    Player Player;

    public void StartPlay()
    {
        try
        {
            // The player is built and prefetched once; BackPlay nulls it, so the next call reloads
            // the MIDI file. Exceptions, including a missing file, are swallowed and leave the
            // game silent.
            if (Player==null) {
                Player=Manager.createPlayer(this.getClass().getResourceAsStream("/res/26.mid"), "audio/midi");
                Player.prefetch();
            }
            Player.start();
        } catch (Exception ex1) {
        }
    }
    public void BackPlay()
    {
        try
        {
            if (Player!=null)
            {
                // A closed Player cannot be restarted, so the field is nulled to let StartPlay
                // create a fresh one.
                Player.stop();
                Player.deallocate();
                Player.close();
                Player=null;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void UpdataLogo(int Key)
    {
        if(Yes)
        {
            if(Key==DisplayConstants.KeySoftLeft)
            {
                // ClearP drops the prompts; St becoming 40 in this branch stops DrawLogo calling
                // DrawP on the nulled array.
                ClearP();
                Play=true;
                initMidamp();
                game.config.hp=3;
                Sound.setVolume(game.config.hp*20);
                St=40;
            }
            else if(Key==DisplayConstants.KeySoftRight)
            {
                BackPlay();
                ClearP();
                Play=false;
                initMidamp();
                // Sound.setVolume gets 0 and config.hp is zeroed after it, whereas the left soft key
                // sets config.hp to 3 first and passes 3*20 = 60.
                Sound.setVolume(game.config.hp*0);
                game.config.hp=0;
                St=40;
            }
        }
    }

    public void DrawLogo(Graphics g)
    {

        if (St<40)
        {
            DrawMenu(g);
            DrawP(g);
        }
        else
        {
            g.setClip(0,0,W,H);
            g.setColor(0x00000000);
            g.fillRect(0,0,W,H);
            Yes=false;
            // St is incremented before the phase tests, so the first frame runs with St 41: fixed
            // cats for 41-54 (14 frames), cycling tappers for 55-114 (60), final cats for 115-144
            // (30), and 145 ends the screen.
            St++;
            g.drawImage(midmap,px,py, Graphics.HCENTER | Graphics.VCENTER);

            if(St==55)
            {
                if(Play)
                {
                    StartPlay();
                }
            }
            if(St<55)
            {
                g.drawImage(catImage[0],px-catImage[0].getWidth()-2,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(catImage[1],px+2,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(catImage[2],px+catImage[2].getWidth()+6,py+12, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (St<115)
            {
                g.drawImage(tappersImage[tappersIndex],px-tappersImage[0].getWidth()-2,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(tappersImage[catIndex1],px+2,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(tappersImage[catIndex2],px+tappersImage[0].getWidth()+6,py+12, Graphics.HCENTER | Graphics.VCENTER);
                // The three indices step by one mod 3 from 0, 1, 2, so they stay distinct: frame
                // 55 draws 0,1,2, frame 56 draws 1,2,0, frame 57 draws 2,0,1.
                tappersIndex++;
                tappersIndex %= 3;
                if(tappersIndex==0)
                {
                    tappersIndex=0;
                }
                catIndex1++;
                catIndex1 %= 3;
                if(catIndex1==0)
                {
                    catIndex1=0;
                }
                catIndex2++;
                catIndex2 %= 3;
                if(catIndex2==0)
                {
                    catIndex2=0;
                }
            }
            else if (St<145)
            {
                g.drawImage(catImage[3],px-catImage[3].getWidth()-5,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(catImage[0],px+2,py+12, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(catImage[4],px+catImage[4].getWidth()+7,py+12, Graphics.HCENTER | Graphics.VCENTER);
            }
            else
            {
                TapepImage=null;
                ClearP();
                ClearExt();
                ClearMan();
                game.nextScene=3;     game.gameMenu.nextState=1;
                BackPlay();
            }
        }
    }


    public void DrawP(Graphics g)
    {
        // Each prompt is centred by putting its left edge at 120 minus half its width, at y 265
        // and 220.
        g.drawImage(promptImage[0],px-promptImage[0].getWidth()/2, H- 55,Graphics.TOP|Graphics.LEFT);
        g.drawImage(promptImage[1],px-promptImage[1].getWidth()/2, H- 100,Graphics.TOP|Graphics.LEFT);
    }
    /*读入图片*/
    public void   ReadmenuImage()
    {
        try
        {
            // The title image is loaded once and kept, while the prompts are reloaded each call
            // because ClearP discards them; resetting St to 0 returns DrawLogo to the waiting
            // title screen.
            if(TapepImage==null)
            {
                TapepImage=Image.createImage("/res/img_240/title/6.png");
            }
            promptImage = new Image[2];
            for (int i = 0;i<2;i++)
            { promptImage[i]=ReadLogo("s"+(i)); }
        } catch (Exception ex1) { }
        St = 0;
    }
    /*清除图片*/
    public void ClearP(){
        promptImage=null;
    }
    /*读入logo图片*/
    public Image ReadLogo(String Name)
    {
        try
        {
            // Returns null instead of throwing, so a missing picture surfaces only when it is
            // drawn.
            return Image.createImage("/res/img_240/logo/"+Name+".png");
        }
        catch(Exception ex)
        {}
        return null;
    }

    public void DrawLogoMenu(Graphics g)
    { //绘制退出对话框
        g.setColor(0x000000);
        g.fillRect(0,0,W,H);
        switch (DW){
            case Exit:
                // Only this layout loads the dialog images; ExitNow relies on ReadExit having
                // already run.
                if(Tm_Exit==null){
                    ReadExit();}
                g.setColor(0xffffff);
                g.drawString("确定退出", W/2,H/2-10,Graphics.HCENTER|Graphics.TOP);
                g.drawImage(Tm_Ex[1],0,H, Graphics.BOTTOM|Graphics.LEFT);
                g.drawImage(Tm_Ex[0],W,H, Graphics.BOTTOM|Graphics.RIGHT);
                break;
            case  ExitNow:
                g.drawImage(Tm_Exit,W/2,H/2,Graphics.HCENTER|Graphics.VCENTER);
                g.drawImage(Tm_Ex[3],0,H, Graphics.BOTTOM|Graphics.LEFT);
                g.drawImage(Tm_Ex[2],W,H, Graphics.BOTTOM|Graphics.RIGHT);
                break;
        }
    }
    public void DoLogoMenu(int Key){

        switch(Key)
        {
            case    DisplayConstants.KeySoftRight:
                switch(DW)
                {
                    // Here the right soft key cancels, freeing the dialog images, closing the
                    // popup and restarting B01.mmf, while the left soft key quits.
                    case Exit:
                    {
                        ClearExt();
                        game.closePopup();
                        Sound.Music("B01.mmf",true,1);
                        break;
                    }
                    case ExitNow:
                    GameCanvas.app.notifyDestroyed();
                    break;
                    default: break;
                }
                break;
            case DisplayConstants.KeySoftLeft:
                switch(DW){
                    case Exit:  GameCanvas.app.notifyDestroyed();break;
                    // exit() runs before ExitLock is cleared, so with ExitLock at its initial true
                    // the first press only unlocks and a later press opens the page and destroys
                    // the app.
                    case ExitNow : exit();  ExitLock=false;break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
    public void ReadExit(){
        Tm_Exit=ReadLogo("exit");
        Tm_Ex=new Image[4];
        for (int i = 0;i<4;i++){
            Tm_Ex[i]=ReadLogo("0"+i);
        }}
    public void ClearExt(){
        Tm_Exit=null;
        Tm_Ex=null;
    }
    /*初始化*/
    public void  initMidamp()
    {

        try
        {
            midmap=ReadLogo("bg");
            catImage= new Image[5];
            // Files 0 to 3 fill slots 0 to 3 and slot 4 loads file 3 again, so catImage[3] and
            // catImage[4] match; tappers come from files 5, 6, 7.
            for (int i = 0;i<catImage.length-1;i++)
            {
                catImage[i]=ReadLogo( i + "");
            }
            catImage[4]=ReadLogo( 3 + "");

            tappersImage=new Image[3];
            for (int i =0;i<tappersImage.length;i++)
            { tappersImage[i]=ReadLogo( (5+i) + ""); }
        } catch (Exception ex1) { }
        Ad = 0;
    }
    public void ClearMan(){
        midmap=null;
        catImage=null;
        tappersImage=null;
    }

    public void DrawMenu(Graphics g)
    {
        //黑色背景
        g.setColor(0);
        g.fillRect(0,0,W,H);
        g.drawImage(TapepImage,W/2,H/8+30,Graphics.HCENTER|Graphics.TOP);
    }

    public void exit()
    {
        if (!ExitLock)
        {

            // Exceptions from platformRequest are ignored, so shutdown still runs if the request
            // fails.
            try
            {
                GameCanvas.app.platformRequest("http://3g.portal.example");
            }
            catch (Exception ex)
            {
            }

            ExitLock=true;

            GameCanvas.app.destroyApp(true);
            GameCanvas.app.notifyDestroyed();
        }
    }
}
