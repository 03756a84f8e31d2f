import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	short mode;
	int frame;
	MenuCursor cursor;
	MenuCursor animTimer;
	int step;
	short[] offsets;
	short[] cellFlags;
	short[] marks;
	Choice[] choices;
	MenuEntry[] cursors;
	Item[] items;
	int[] itemIds;
	int unlockScene;
	Command[] actors;
	EventData currentLevel;
	EventData mapInfo;
	Command[] altCommands;
	int level;
	MapPoint eventRef;
	MapPoint boxPos;
	String message;
	Image[] itemImages;
	Image[] menuImages;
	Image[] uiImages;
	Image[] searchImages;
	Image[] boxImages;
	Image[] bgImages;
	int[] numbers;
	Image[] extraImages;
	int animFrame2;
	Bag bag;
	int counter;

	class StatusBlock
	{
		int id;
		int type;
		int x;
		int y;
		int width;
		int height;
		int frame;
		int frameCount;
		int direction;
		int speed;
		int state;
		int timer;
		int life;
		int flag;
		int target;
		int offsetX;
		int offsetY;
		int layer;
		int count;
	}

	class MapPoint
	{
		short col;
		short row;
		short depth;
	}

	class Command
	{
		short opcode;
		short arg1;
		short arg2;
		short arg3;
		short arg4;
		short arg5;
		short arg6;
		short arg7;

		/**
		 * Each value is cast to short, so only the low 16 bits are kept.
		 */
		public void setAll(int value)
		{
			opcode = (short) value;
			arg1 = (short) value;
			arg2 = (short) value;
			arg3 = (short) value;
			arg4 = (short) value;
			arg5 = (short) value;
			arg6 = (short) value;
			arg7 = (short) value;
		}

		public void copyFrom(Command other)
		{
			opcode = other.opcode;
			arg1 = other.arg1;
			arg2 = other.arg2;
			arg3 = other.arg3;
			arg4 = other.arg4;
			arg5 = other.arg5;
			arg6 = other.arg6;
			arg7 = other.arg7;
		}
	}

	class Item
	{
		String name;
		short id;
		short iconIndex;
		short type;
		short count;
		short value;
		short flag;
	}

	class SceneState
	{
		int id;
		int x;
		boolean visible;
		int y;
		int width;
		int height;
		int frame;
		int frameCount;
		int direction;
		int speed;
		int timer;
		int state;
		int type;
		int layer;
		int count;
		short[] params = new short[9];
		short flag;
		MenuCursor cursor = new MenuCursor();
		boolean active;
		short group;
		short order;
	}

	class Choice
	{
		String label;
		short index;
		short labelY;
	}

//--------------------------------------------------------- 选择菜单绘制 -------------------------------------------------------------
	void drawChoiceMenu()
	{
		int globalOffX = 40;
		int globalOffY = -80;
	
		JGE.drawImageRaw(boxImages[0], globalOffX + 0, 266 + globalOffY);	// 底框
		JGE.drawImageSource(globalOffX + 0, 233 + globalOffY, boxImages[0], 2, 0, 0, 0);
		
		// Scene 99 draws a single fixed option and returns before the cursor frame is drawn.
		if(currentLevel.sceneId == 99)
		{
			JGE.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, boxImages[2],   0,   90, 248 / 4, 72 / 4);
			JGE.drawImageRaw(boxImages[1], 7, 235);			// 选择框
			JGE.drawImageRegionAt(globalOffX + 2, 957 / 4 + globalOffY, boxImages[3],   0,  100, 288 / 4, 80 / 4);	// 选择框
			return;
		}
		else
		{
			if(cursors[0].size > 0)
			{
				int n = (currentLevel.sceneId >= unlockScene) ? 5 : 4;
			
				for(int i = 0; i < n; i++)
				{
					// The grid is three columns 77 pixels apart (308 / 4). Index 4 is column 1,
					// row 1, so x = 40 + 7 + 77 = 124. Tile rows step 33 pixels (134 / 4) while
					// the frame steps 34 (136 / 4).
					JGE.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 964 / 4 + (i / 3) * 134 / 4 + globalOffY, boxImages[2],   0,   0 + i * 72 / 4, 248 / 4, 72 / 4);
				}
			}
			else
			{
				int n = (currentLevel.sceneId >= unlockScene) ? 1 : 0;
			
				JGE.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, boxImages[2], 0, 0, 248 / 4, 72 / 4);
				JGE.drawImageRegionAt(globalOffX + 84, 964 / 4 + globalOffY, boxImages[2], 0, 36, 248 / 4, 72 / 4);
				JGE.drawImageRegionAt(globalOffX + 161, 964 / 4 + globalOffY, boxImages[2], 0, 54, 248 / 4, 72 / 4);
				
				for(int i = 0; i < n; i++)
				{
					JGE.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, boxImages[2],   0,   0 + (4 + i) * 72 / 4, 248 / 4, 72 / 4);
				}
			}
		}
		
		int index = cursor.index;
		int c = index;	// 选项文字图的行号
		// Without cursors[0].size only label rows 0, 2 and 3 are shown, so indexes above 0 skip
		// row 1 to match the tiles drawn above.
		if(cursors[0].size < 1 && c > 0)
		{
			c += 1;
		}
		JGE.drawImageRaw(boxImages[1], globalOffX + 7 + (index % 3) * 308 / 4, 235 + (index / 3) * 136 / 4 + globalOffY);			// 选择框
		// Indexes 2 and 5 are in the right column, which gets an extra 3-pixel strip of the frame
		// at 69 pixels in (277 / 4).
		if(index == 2 || index == 5)
		{
			JGE.drawImageRegionAt(globalOffX + 7 + (index % 3) * 308 / 4 + 277 / 4, 235 + (index / 3) * 136 / 4 + globalOffY, boxImages[1],   68, 0, 3, 112 / 4);	// 选择框
		}
		// Label rows in boxImages[3] are 20 pixels tall (80 / 4), so row c starts at c * 20.
		JGE.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, boxImages[3], 0, 0 + c * 80 / 4, 288 / 4, 80 / 4);		// 选择框
	}
	
	
//--------------------------------------------------------- 地点搜索绘制 -------------------------------------------------------------
	void drawPositionPrompt()
	{
		if(animTimer.state == 0)
		{
			JGE.drawImageRaw(searchImages[0], 0, 30);
			// The timer runs 0 to 3 and timer / 2 picks searchImages[1] or [2], so each frame
			// holds for two calls. Locations sit in four columns 60 pixels wide and rows 66 pixels
			// tall.
			JGE.drawImage(searchImages[1 + animTimer.timer / 2], -2 + (animTimer.index % 4) * 60, 27 + (animTimer.index / 4) * 66);	// 当前地点
			JGE.setColor(255, 0, 255);
			JGE.setMode(1);
			
			JGE.drawText("请指定要查看的位置。", 120, 262, 2);				// 提示
			JGE.setMode(0);
		}
		// The timer advances even when state is not 0.
		if(++animTimer.timer > 3) animTimer.timer = 0;
	}
	

//------------------------------------------------------------- 物品菜单绘制 -------------------------------------------------------------
	void drawItemMenu()
	{
		int globalOffX = 50;
		int globalOffY = -80;
		// Timer 99 hides the menu completely.
		if(animTimer.timer == 99)
			return;
	
		// Timers 90 to 97 show the photo result overlay in place of the item menu and return
		// before the menu is drawn.
		if(animTimer.timer >= 90 && animTimer.timer < 98)
		{
			JGE.drawImage(bgImages[0], 33 + globalOffX, 228 / 4 + globalOffY);
			
			// 按计时绘制黑色遮挡
			if(animTimer.timer == 96 || animTimer.timer == 94)
			{
				JGE.fillRectWithColor( 0 + globalOffX,  120 / 4 + globalOffY, 320, 200 / 4, 0 );
				JGE.fillRectWithColor( 0 + globalOffX,  720 / 4 + globalOffY, 320, 200 / 4, 0 );
			}
			else if(animTimer.timer == 95)
			{
				JGE.fillRectWithColor( 0 + globalOffX,   30 + globalOffY, 320, 800 / 4, 0 );
			}
			
			if(animTimer.timer == 93)
			{
				JGE.setColor(255, 0, 255);
				JGE.drawText("已保存到相册。", 120 + globalOffX, 262 + globalOffY, 2);						// 提示
				// animFrame2 cycles 0 to 7, so the arrow moves between x 227 and 225 every two
				// frames.
				if((animFrame2 % 4) < 2)	// 0,1
					JGE.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					JGE.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else if(animTimer.timer == 92)
			{
				JGE.setColor(255, 0, 255);
				JGE.drawText("相册没有多余空间。", 120 + globalOffX, 262 + globalOffY, 2);					// 提示
				if((animFrame2 % 4) < 2)	// 0,1
					JGE.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					JGE.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else if(animTimer.timer == 91)
			{
				JGE.setColor(255, 0, 255);
				JGE.drawText("没有胶卷。", 120 + globalOffX, 262 + globalOffY, 2);						// 提示
				if((animFrame2 % 4) < 2)	// 0,1
					JGE.drawImageRaw(uiImages[2], 227 + globalOffX, 260 + globalOffY);
				else					// 2,3
					JGE.drawImageRaw(uiImages[2], 225 + globalOffX, 260 + globalOffY);
					
				if(++animFrame2 > 7)
					animFrame2 = 0;
			}
			else
			{
				JGE.setColor(255, 0, 255);
				// charFlag is shown as the film left out of 10.
				JGE.drawText("剩余胶卷： " + bag.charFlag + " / 10", 120 + globalOffX, 262 + globalOffY, 2);	// 提示
				if(bag.charFlag == 99)
				{
				}
			}
			
			return;
		}
	
		JGE.drawImageRaw(menuImages[4], 5 + globalOffX, 121 + globalOffY);						// 底框
		JGE.drawImageRaw(menuImages[4], 44 + globalOffX, 121 + globalOffY);
		JGE.drawImageRaw(menuImages[4], 158 + globalOffX, 121 + globalOffY);
		JGE.drawImageRaw(menuImages[4], 197 + globalOffX, 121 + globalOffY);
		
		JGE.drawImageRaw(menuImages[2], 139 + globalOffX, 47 + globalOffY);
		JGE.drawImageRaw(menuImages[3], 157 + globalOffX, 36 + globalOffY);
		JGE.drawImageRaw(menuImages[5], 83 + globalOffX, 408 / 4 + globalOffY);
		
		// 箭头闪烁
		if(animTimer.timer < 0)
			JGE.drawImageRaw(menuImages[8], 50 + globalOffX, 748 / 4 + globalOffY); 	//  '<'
		else
			JGE.drawImageRaw(menuImages[8], 52 + globalOffX, 748 / 4 + globalOffY); 	//  '<'
	
		if(animTimer.timer > 0)
			JGE.drawImageSource(173 + globalOffX, 748 / 4 + globalOffY, menuImages[8], 1, 0, 0, 0);	//  '>'
		else
			JGE.drawImageSource(171 + globalOffX, 748 / 4 + globalOffY, menuImages[8], 1, 0, 0, 0);	//  '>'
			
		// A negative timer counts down to -2 and then returns to 0; a positive one counts up to 2
		// and then returns to 0.
		if(animTimer.timer < 0)
		{
			if(--animTimer.timer < -2)
                animTimer.timer = 0;
                
		} else if(animTimer.timer > 0 && animTimer.timer != 99){ if(++animTimer.timer > 2) animTimer.timer = 0; }
	
		JGE.setColor(255, 0, 255);
		JGE.setMode(1);
	
		// itemIds[0] of -1 means no items were collected.
		if(itemIds[0] == -1)
		{
			JGE.drawImageRaw(menuImages[6], 72 + globalOffX, 732 / 4 + globalOffY);
			JGE.drawText("没有获得的物品。", 120 + globalOffX, 262 + globalOffY, 2);			// 提示
		}
		else
		{
			// 两侧物品图标
			if(animTimer.index >= 2)
				JGE.drawImageRaw(itemImages[items[itemIds[animTimer.index-2]].iconIndex], 7 + globalOffX, 123 + globalOffY);
			if(animTimer.index >= 1)
				JGE.drawImageRaw(itemImages[items[itemIds[animTimer.index-1]].iconIndex], 46 + globalOffX, 123 + globalOffY);
				
				// These two checks run whatever the index is, so itemIds must hold a -1 or a valid
				// id two slots past the selected index.
				if(itemIds[animTimer.index + 1] > -1)
					JGE.drawImageRaw(itemImages[items[itemIds[animTimer.index + 1]].iconIndex], 160 + globalOffX, 123 + globalOffY);
			
				if(itemIds[animTimer.index + 2] > -1)
					JGE.drawImageRaw(itemImages[items[itemIds[animTimer.index + 2]].iconIndex], 199 + globalOffX, 123 + globalOffY);
	
			if(animTimer.state == 0)
			{
				JGE.setColor(0, 0, 0);
				JGE.drawImageRaw(menuImages[6], 72 + globalOffX, 732 / 4 + globalOffY);
				JGE.drawText(items[itemIds[animTimer.index]].name, 120 + globalOffX, 768 / 4 + globalOffY, 2);	// 物品名
				
				JGE.setColor(255, 0, 255);
				JGE.drawText("请选择物品。", 120 + globalOffX, 262 + globalOffY, 2);				// 提示
			}
			else if(animTimer.state == 1 || animTimer.state == 2)
			{
				JGE.drawWholeImage(menuImages[1], 0 + globalOffX, 98 + globalOffY, 17);
				
				// 调查使用
				JGE.setColor(0, 0, 0);
				JGE.drawImageRaw(menuImages[7], 72 + globalOffX, 732 / 4 + globalOffY);
				JGE.drawText("调查", 95 + globalOffX, 768 / 4 + globalOffY, 2);
				JGE.drawImageRaw(menuImages[7], 120 + globalOffX, 732 / 4 + globalOffY);
				JGE.drawText("使用", 143 + globalOffX, 768 / 4 + globalOffY, 2);
				JGE.setColor(255, 0, 255);
	
				if(animTimer.choice == 0)
                    JGE.drawSprite(120 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
                else if(animTimer.choice == 1)
                    JGE.drawSprite(72 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
				
				if(animTimer.state == 1)
				{
					JGE.drawText(items[itemIds[animTimer.index]].name, 120 + globalOffX, 262 + globalOffY, 2);	// 物品名
				}
				else
				{
					if(animTimer.choice == 0)
						JGE.drawSprite(72 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
					else if(animTimer.choice == 1)
						JGE.drawSprite(120 + globalOffX, 732 / 4 + globalOffY, menuImages[1], 0, 0, 46, 29, 0, 0, 17, 0);
				}
			}
			
			JGE.drawImageRaw(menuImages[5], 83 + globalOffX, 408 / 4 + globalOffY);
			JGE.drawImageRaw(itemImages[items[itemIds[animTimer.index]].iconIndex], 103 + globalOffX, 488 / 4 + globalOffY);	// 物品图标
		}

		JGE.setMode(0);
	}


	
//------------------------------------------------------------ 主菜单绘制 -------------------------------------------------------------
	void drawMainMenu()
	{
		int globalOffX = 40;
		int globalOffY = -80;
	
		JGE.drawImageRaw(boxImages[0], globalOffX + 0, 266 + globalOffY);	// 底框
		JGE.drawImageSource(globalOffX + 0, 233 + globalOffY, boxImages[0], 2, 0, 0, 0);
		
		if(cursors[0].page > 0)
		{
			int n = 5;
			
			for(int i = 0; i < n; i++)
			{
				JGE.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 964 / 4 + (i / 3) * 134 / 4 + globalOffY, boxImages[2],   0,   0 + i * 72 / 4, 248 / 4, 72 / 4);
			}
		}
		else
		{
			JGE.drawImageRegionAt(globalOffX + 7, 964 / 4 + globalOffY, boxImages[2], 0, 0, 248 / 4, 72 / 4);
			JGE.drawImageRegionAt(globalOffX + 84, 964 / 4 + globalOffY, boxImages[2], 0, 36, 248 / 4, 72 / 4);
			// Source y 90 is tile row 5 (18 pixels per row), the same row the label uses when c is
			// 3.
			JGE.drawImageRegionAt(globalOffX + 161, 964 / 4 + globalOffY, boxImages[2], 0, 90, 248 / 4, 72 / 4);
				
			for(int i = 0; i < 1; i++)
			{
				if((i + 4) == 4)
					JGE.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, boxImages[2],   0,   108, 248 / 4, 72 / 4);
				else
					JGE.drawImageRegionAt(globalOffX + 7 + (i % 3) * 308 / 4, 274 + globalOffY, boxImages[2],   0,   0 + (4 + i) * 72 / 4, 248 / 4, 72 / 4);
			}
		}
		

		int index = cursor.index;
		int c = index;	// 选项文字图的行号
		if(cursors[0].page < 1 && c > 0)
		{
			c += 1;
		}
		JGE.drawImageRaw(boxImages[1], globalOffX + 7 + (index % 3) * 308 / 4, 235 + (index / 3) * 136 / 4 + globalOffY);			// 选择框
		if(index == 2 || index == 5)
		{
			JGE.drawImageRegionAt(globalOffX + 7 + (index % 3) * 308 / 4 + 277 / 4, 235 + (index / 3) * 136 / 4 + globalOffY, boxImages[1],   68, 0, 3, 112 / 4);	// 选择框
		}
		
		// When page is 0, index 2 becomes c 3, and its label is taken from row 5 to match the tile
		// at source y 90.
		if(c == 3)
		{
			JGE.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, boxImages[3], 0, 0 + 5 * 80 / 4, 288 / 4, 80 / 4);		// 选择框
		}
		else
		{
			JGE.drawImageRegionAt(globalOffX + 2 + (index % 3) * 308 / 4, 957 / 4 + (index / 3) * 136 / 4 + globalOffY, boxImages[3], 0, 0 + c * 80 / 4, 288 / 4, 80 / 4);		// 选择框
		}
	}
	
	
//---------------------------------------------------------- 滚动列表选单绘制 -----------------------------------------------------------
	void drawEntryList()
	{
		String[] str = new String[5];
		short[] dat = new short[5];
		short[] dat2 = new short[5];
		
		int temp = 0;
		JGE.fillShorts(dat, 0, 5);
		JGE.fillShorts(dat2, 0, 5);
	
		// All arrays here hold 5 entries, so temp must never exceed 5.
		if(frame == 1)
		{
			if(currentLevel.sceneId == 116)
			{
				temp = 3;
				for(int j = 0; j < 3; j++)
				{
					str[j] = choices[j].label;	// 文本
					dat[j] = choices[j].index;	// 索引
					dat2[j] = choices[j].labelY;
					// Empty choices reduce the count but are still copied, so they must come last
					// for the first temp rows to be the real ones.
					if(choices[j].index == -1)
					{
						temp--;	// 空选项不计数
					}
				}
			}
			else
			{
				temp = 5;
				for(int j = 0; j < 5; j++)
				{
					str[j] = choices[j].label;	// 文本
					dat[j] = choices[j].index;	// 索引
					dat2[j] = choices[j].labelY;
					if(choices[j].index == -1)
					{
						temp--;	// 空选项不计数
					}
				}
			}
		}
		else if(frame == 2)
		{
			// The row count is the actor's arg7 plus a per-scene adjustment in offsets from 250.
			temp+= actors[JGE.tick].arg7 + offsets[250 + currentLevel.sceneId];							// 选项数

			for(int j = 0; j < temp; j++)
			{
				str[j] = cursors[j].text;		// 文本
				dat2[j] = cursors[j].size;
			}
		}
		else if(frame == 3)
		{
			// ranges[scene][0] is the first text index and ranges[scene][1] is the count, adjusted
			// by offsets from 500.
			temp+= DialogueText.ranges[currentLevel.sceneId][1] + offsets[500 + currentLevel.sceneId];							// 选项数

			for(int j = 0; j < temp; j++)
			{
				dat2[j] = DialogueText.values[j + DialogueText.ranges[currentLevel.sceneId][0]];
				str[j] = DialogueText.texts[j + DialogueText.ranges[currentLevel.sceneId][0]];			// 文本
			}
		}
		
		// The list is centred by half a row (18) per entry and raised by 50. Three entries give y
		// = 26, with rows at 26, 62 and 98.
		int y = 130 - (temp * 18) - 50;
		// The box is centred horizontally on JGE.X.
		int x = JGE.X - ((boxImages[4].getWidth()) / 2);
		int rowHeight = 36;
		int iconOffsetY = 5;
		int textOffsetY = 10;
                                
		//选项
		for(int j = 0; j < temp; j++)
        {
			JGE.drawImageRaw(boxImages[4], x, y + (j * rowHeight));
        }
		JGE.drawImageRaw(boxImages[5], x, y + (cursor.choice * rowHeight));	// 选择框
                        
        JGE.setColor(0, 0, 0);
		//选择文字
		for(int j = 0; j < temp; j++)
        {
				JGE.drawText(str[j], JGE.X, y + textOffsetY + (j * rowHeight), 2);
        }
        
        if(frame == 2)	// 标记图标
        {
            for(int j = 0; j < temp; j++)
            {
				// A flag of 1 draws the mark icon 149 pixels into the row.
				if(cellFlags[actors[JGE.tick].arg6 + j] == 1)
					JGE.drawImageRaw(boxImages[6], x + 149, y + (j * rowHeight) + iconOffsetY);
			}
		}
		else if(frame == 3)	// 标记图标
        {
            for(int j = 0; j < temp; j++)
            {
				if(marks[DialogueText.ranges[currentLevel.sceneId][0] + j] == 1)
					JGE.drawImageRaw(boxImages[6], x + 149, y + (j * rowHeight) + iconOffsetY);
			}
		}
	}


//------------------------------------------------------- 自定义简单选单绘制 --------------------------------------------------------
	void drawPageList()
	{
		int rowHeight = 36;
		int textOffsetY = 10;
		// arg2 is the row count and arg1 is the first name index. Two rows centre at y = 130 - 36
		// = 94.
		int y = 130 - (altCommands[JGE.state].arg2 * 18);
		
        // Scene 130 draws one box and pins the cursor to row 0, 4 pixels lower, while the text
        // still uses arg2 rows.
        if(currentLevel.sceneId == 130)
		{
			JGE.drawImageRaw(boxImages[4], 35, (y + 0) + 4);
			JGE.drawImageRaw(boxImages[5], 35, (y + 4) + (0 * rowHeight));						// 选择框
		}
		else
		{
			for(int j = 0; j < altCommands[JGE.state].arg2; j++)
			{
				JGE.drawImageRaw(boxImages[4], 35, y + (j * rowHeight));
			}
			
			JGE.drawImageRaw(boxImages[5], 35, (y) + (cursor.state * rowHeight));						// 选择框
		}
                
		JGE.setColor(0, 0, 0);
		
		// 选择框文字
		for(int j = 0; j < altCommands[JGE.state].arg2; j++)
		{
				JGE.drawText(DialogueText.names[j+altCommands[JGE.state].arg1], JGE.X, y + textOffsetY + (rowHeight * j), 2);	// 选择框文字
		}
	}
	

//-------------------------------------------------------- 地图事件内容读取 ---------------------------------------------------------
	void loadEvent(int Event)
	{
		int fileNo = 1;
	
		// 按事件编号选择文件
		if(Event < 44)
			fileNo = 1;
		else if(Event < 170)
		{
			fileNo = 2;
			Event -= 44;
		}
		else if(Event < 250)
		{
			fileNo = 3;
			Event -= 170;
		}
	
		byte buffer[] = null;
		buffer = JGE.readResource("event" + fileNo + ".lst");
	
		int status = buffer.length;
	
		// 每条记录24字节
		currentLevel.sceneId = JGE.readShort(buffer, Event * 24);
		currentLevel.mapCode = JGE.readShort(buffer, Event * 24 + 2);
		currentLevel.startCol = JGE.readShort(buffer, Event * 24 + 4);
		currentLevel.startRow = JGE.readShort(buffer, Event * 24 + 6);
		currentLevel.startDepth = JGE.readShort(buffer, Event * 24 + 8);
		currentLevel.bgmId = JGE.readShort(buffer, Event * 24 + 10);
		currentLevel.flags = JGE.readShort(buffer, Event * 24 + 12);
		currentLevel.tileset = JGE.readShort(buffer, Event * 24 + 14);
		currentLevel.exitCount = JGE.readShort(buffer, Event * 24 + 16);
		currentLevel.triggerId = JGE.readShort(buffer, Event * 24 + 18);
		currentLevel.wave = JGE.readShort(buffer, Event * 24 + 20);
		currentLevel.bonusId = JGE.readShort(buffer, Event * 24 + 22);
	
		buffer = null;
	}


//-------------------------------------------------------- 地图事件坐标读取 ---------------------------------------------------------
	void loadEventRef(int Event)
	{
		int fileNo = 1;
	
		if(Event < 44)
			fileNo = 1;
		else if(Event < 170)
		{
			fileNo = 2;
			Event -= 44;
		}
		else if(Event < 250)
		{
			fileNo = 3;
			Event -= 170;
		}
	
		byte buffer[] = null;
		buffer = JGE.readResource("event" + fileNo + ".lst");
	
		int status = buffer.length;
	
		// 只用到了坐标
		eventRef.col = JGE.readShort(buffer, Event * 24 + 4);
		eventRef.row = JGE.readShort(buffer, Event * 24 + 6);
		eventRef.depth = JGE.readShort(buffer, Event * 24 + 8);
	
		buffer = null;
		
		// boxPos is copied from currentLevel, so loadEvent must already have loaded the current
		// scene.
		boxPos.col = currentLevel.startCol;
		boxPos.row = currentLevel.startRow;
		boxPos.depth = currentLevel.startDepth;
	}
	
	
//--------------------------------------------------- 事件内容读取 -----------------------------------------------
	void loadMapEvent(String type, int Event)
	{
		int fileNo = 1;
		int start = 0;
		int end = 0;
		
		if(type.compareTo("talk") == 0)
		{
			start = 100;
			end = 200;
		}
		else if(type.compareTo("item") == 0)
		{
			start = 100;
			end = 200;
		}
		else if(type.compareTo("map") == 0)
		{
			// For "map", events 201 to 400 read mapevent2.lst at Event - 201; event 205 is record
			// 4 at byte 96. Any other type string leaves start and end at 0, so it always reads
			// file 1 with the index unchanged.
			start = 201;
			end = 401;
		}
	
		if(Event < start)
			fileNo = 1;
		else if(Event < end)
		{
			fileNo = 2;
			Event = 0 + (Event - 201);
		}
	
		byte buffer[] = null;
		buffer = JGE.readResource(type + "event" + fileNo + ".lst");
	
		int status = buffer.length;
	
		mapInfo.sceneId = JGE.readShort(buffer, Event * 24);
		mapInfo.mapCode = JGE.readShort(buffer, Event * 24 + 2);
		mapInfo.startCol = JGE.readShort(buffer, Event * 24 + 4);
		mapInfo.startRow = JGE.readShort(buffer, Event * 24 + 6);
		mapInfo.startDepth = JGE.readShort(buffer, Event * 24 + 8);
		mapInfo.bgmId = JGE.readShort(buffer, Event * 24 + 10);
		mapInfo.flags = JGE.readShort(buffer, Event * 24 + 12);
		mapInfo.tileset = JGE.readShort(buffer, Event * 24 + 14);
		mapInfo.exitCount = JGE.readShort(buffer, Event * 24 + 16);
		mapInfo.triggerId = JGE.readShort(buffer, Event * 24 + 18);
		mapInfo.wave = JGE.readShort(buffer, Event * 24 + 20);
		mapInfo.bonusId = JGE.readShort(buffer, Event * 24 + 22);
	
		buffer = null;
	}

	
//---------------------------------------------------------- 地图事件脚本读取 -----------------------------------------------------------
	void loadScript(String type, Command[] data, int Event, int nSize)
	{
		int fileNo = 1;
	
	
		if(type.compareTo("") == 0)
		{
			// The same scene bands as loadEvent choose the file; a scene of 250 or more stays on
			// file 1.
			if(currentLevel.sceneId < 44)
				fileNo = 1;
			else if(currentLevel.sceneId < 170)
				fileNo = 2;
			else if(currentLevel.sceneId < 250)
				fileNo = 3;
	
			// This clears 300 entries here and 256 in the other branch, so data must be at least
			// that long whatever nSize is.
			for(int i = 0; i < 300; i++)
			{
				data[i].setAll(0);
			}
		}
		else
		{
			if(type.compareTo("map") == 0)
			{
				if(mapInfo.sceneId < 201)
					fileNo = 1;
				else if(currentLevel.sceneId < 401)
					fileNo = 2;
			}
	
			for(int i = 0; i < 256; i++)
			{
				data[i].setAll(0);
			}
		}
	
		byte buffer[] = null;
		buffer = JGE.readResource(type + "script" + fileNo + ".lst");
	
		// 每条指令16字节
		for(int i = 0; i < nSize; i++)
		{
			data[i].opcode = JGE.readShort(buffer, Event * 16 + i * 16);
			data[i].arg1 = JGE.readShort(buffer, Event * 16 + i * 16 + 2);
			data[i].arg2 = JGE.readShort(buffer, Event * 16 + i * 16 + 4);
			
			// 本条及随后三条标记为无效并跳过
			if(data[i].opcode == 13 && (data[i].arg1 == 9 || data[i].arg1 == 10 || data[i].arg1 >= 100))
			{
				data[i].opcode = -1;
				data[i + 1].opcode = -1;
				data[i + 2].opcode = -1;
				data[i + 3].opcode = -1;
				i += 3;
			}
			else
			{
				data[i].arg3 = JGE.readShort(buffer, Event * 16 + i * 16 + 6);
				data[i].arg4 = JGE.readShort(buffer, Event * 16 + i * 16 + 8);
				data[i].arg5 = JGE.readShort(buffer, Event * 16 + i * 16 + 10);
				data[i].arg6 = JGE.readShort(buffer, Event * 16 + i * 16 + 12);
				data[i].arg7 = JGE.readShort(buffer, Event * 16 + i * 16 + 14);
			}
		}
	
		buffer = null;
	}
}
