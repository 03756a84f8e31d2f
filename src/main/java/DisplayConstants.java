/**
 * Display constants class. 显示常量类
 */
public class DisplayConstants 
{
	/** These are negative device key codes. */
	public static final int KeyUp = -1;
	/**
	 * KeyUp through KeySoftRight take the distinct values -1 to -7; SplashScreen uses KeySoftLeft
	 * and KeySoftRight as case labels in one switch, so giving two of them the same value would
	 * stop that switch compiling.
	 */
	public static final int KeyDown = -2;
	public static final int KeyLeft = -3;
	public static final int KeyRight = -4;
	/**
	 * These codes are negative, while the digit, star and pound codes below are positive character
	 * codes ('0' is 48, '*' is 42, '#' is 35), so the groups cannot overlap; a digit is its key
	 * minus KeyNum0, e.g. KeyNum7 - KeyNum0 = 55 - 48 = 7.
	 */
	public static final int KeyFire = -5;
	/** 左软键 */
	public static final int KeySoftLeft = -6;
	/** 右软键 */
	public static final int KeySoftRight = -7;

	/** 按键 "0" */
	public final static int KeyNum0 = 48;

	/** 按键 "1" */
	public final static int KeyNum1 = 49;

	/** 按键 "2" */
	public final static int KeyNum2 = 50;

	/** 按键 "3" */
	public final static int KeyNum3 = 51;

	/** 按键 "4" */
	public final static int KeyNum4 = 52;

	/** 按键 "5" */
	public final static int KeyNum5 = 53;

	/** 按键 "6" */
	public final static int KeyNum6 = 54;

	/** 按键 "7" */
	public final static int KeyNum7 = 55;

	/** 按键 "8" */
	public final static int KeyNum8 = 56;

	/** 按键 "9" */
	public final static int KeyNum9 = 57;

	/** 按键 "*" */
	public final static int KeyStar = 42;

	/** 按键 "#" */
	public final static int KeyPound = 35;

	/**
	 * Every field here is static final with a constant initializer, so the compiler copies its
	 * value into each class that reads it; after changing one, recompile those classes or they
	 * keep the old number.
	 */
	public static final int ConfigValue020 = 0;

	// 16 位颜色值 (RGB565)
	public static final int ConfigValue021 = 0xF800;
	/**
	 * In RGB565 red fills bits 11-15 (ConfigValue021's 0xF800), green bits 5-10 and blue bits 0-4;
	 * 0x07E0 is the six green bits alone and 0x001F the five blue bits alone.
	 */
	public static final int ConfigValue022 = 0x07E0;
	public static final int ConfigValue023 = 0x001F;
	/**
	 * The rest are ORs of those primaries: 0xFFE0 = 0xF800 | 0x07E0, 0xF81F = 0xF800 | 0x001F,
	 * 0x07FF = 0x07E0 | 0x001F, and 0xFFFF sets all 16 bits.
	 */
	public static final int ConfigValue024 = 0xFFE0;
	public static final int ConfigValue025 = 0xF81F;
	public static final int ConfigValue026 = 0x07FF;
	public static final int ConfigValue027 = 0xFFFF;

	public static final int ConfigValue028 = 31141;

	public static final int ConfigValue029 = 1;

	public static final int ConfigValue030 = 3;

	/**
	 * ConfigValue032 (7) equals ConfigValue030 | ConfigValue031 (3 | 4), and also their sum, since
	 * 3 and 4 share no bits.
	 */
	public static final int ConfigValue031 = 4;
	public static final int ConfigValue032 = 7;

	/**
	 * ConfigValue033 to ConfigValue088 form one unbroken run 0 to 55, but only 034-037 and 045-046
	 * are chained; the rest are literals, so changing ConfigValue033 to 1 would make
	 * ConfigValue037 equal ConfigValue038 at 5.
	 */
	public static final int ConfigValue033 = 0;
	public static final int ConfigValue034 = ConfigValue033 + 1;
	public static final int ConfigValue035 = ConfigValue034 + 1;
	public static final int ConfigValue036 = ConfigValue035 + 1;
	public static final int ConfigValue037 = ConfigValue036 + 1;
	public static final int ConfigValue038 = 5;
	public static final int ConfigValue039 = 6;
	public static final int ConfigValue040 = 7;
	public static final int ConfigValue041 = 8; 	
	public static final int ConfigValue042 = 9;
	public static final int ConfigValue043 = 10;
	public static final int ConfigValue044 = 11;
	public static final int ConfigValue045 = ConfigValue044+1;
	public static final int ConfigValue046 = ConfigValue045+1;		
	public static final int ConfigValue047 = 14;
	public static final int ConfigValue048 = 15;
	
	public static final int ConfigValue049 = 16;
	
	public static final int ConfigValue050 = 17;
	public static final int ConfigValue051 = 18;
	public static final int ConfigValue052 = 19;
	
	public static final int ConfigValue053 = 20;	
	public static final int ConfigValue054 = 21;
	public static final int ConfigValue055 = 22;
	public static final int ConfigValue056 = 23;
	public static final int ConfigValue057 = 24;
	public static final int ConfigValue058 = 25;
	public static final int ConfigValue059 = 26;
	public static final int ConfigValue060 = 27;
	public static final int ConfigValue061 = 28;
	public static final int ConfigValue062 = 29;
	public static final int ConfigValue063 = 30;
	public static final int ConfigValue064 = 31;
	public static final int ConfigValue065 = 32;
	public static final int ConfigValue066 = 33;
	public static final int ConfigValue067 = 34;
	public static final int ConfigValue068= 35; 	
	public static final int ConfigValue069 = 36;
	public static final int ConfigValue070 = 37;
	public static final int ConfigValue071 = 38;
	public static final int ConfigValue072 = 39;		
	public static final int ConfigValue073 = 40;
	public static final int ConfigValue074 = 41;	
	public static final int ConfigValue075 = 42;
	public static final int ConfigValue076 = 43;
	public static final int ConfigValue077 = 44;
	public static final int ConfigValue078 = 45;
	public static final int ConfigValue079 = 46;
	public static final int ConfigValue080 = 47;
	public static final int ConfigValue081 = 48;
	public static final int ConfigValue082 = 49;
	public static final int ConfigValue083 = 50;				
	public static final int ConfigValue084 = 51;
	public static final int ConfigValue085 = 52;	
	public static final int ConfigValue086 = 53;
	public static final int ConfigValue087 = 54;
	public static final int ConfigValue088 = 55;
	/**
	 * A new run restarts at 0: ConfigValue089 to ConfigValue097 count 0 to 8, so equal values
	 * appear under names from different runs.
	 */
	public static final int ConfigValue089 = 0;
	public static final int ConfigValue090 = 1;
	public static final int ConfigValue091 = 2;
	public static final int ConfigValue092 = 3;
	public static final int ConfigValue093 = 4;	
	public static final int ConfigValue094 = 5;
	public static final int ConfigValue095 = 6;
	public static final int ConfigValue096 = 7;		
	public static final int ConfigValue097 = 8;
	/**
	 * The steps vary: 8+3 = 11, then 12, 13, 15 (+2), 16, 19 (+3), 20, 21, leaving 9, 10, 14, 17
	 * and 18 unused in this run.
	 */
	public static final int ConfigValue098 = ConfigValue097+3;	
	public static final int ConfigValue099 = ConfigValue098+1;
	public static final int ConfigValue100 = ConfigValue099+1;
	public static final int ConfigValue101 = ConfigValue100+2;
	public static final int ConfigValue102 = ConfigValue101+1;
	public static final int ConfigValue103 = ConfigValue102+3;
	public static final int ConfigValue104 = ConfigValue103+1;
	public static final int ConfigValue105 = ConfigValue104+1;	
	/**
	 * ConfigValue106 = 0 and ConfigValue107 = 1, then 1+12 = 13, 13+7 = 20, 21 and 21+7 = 28.
	 */
	public static final int ConfigValue106 = 0;
	public static final int ConfigValue107 = 1;	
	public static final int ConfigValue108 = ConfigValue107+12;
	public static final int ConfigValue109 = ConfigValue108+7;		
	public static final int ConfigValue110 = ConfigValue109+1;
	public static final int ConfigValue111 = ConfigValue110+7;	
	public static final int ConfigValue112 = 0;
	public static final int ConfigValue113 = 1;
	public static final int ConfigValue114 = 2;
	public static final int ConfigValue115 = 3;
	public static final int ConfigValue116 = 4;
	public static final int ConfigValue117 = 5;
	public static final int ConfigValue118 = 6;
	public static final int ConfigValue119 = 7;
	public static final int ConfigValue120 = 25;
	public static final int ConfigValue121 = 0;
	public static final int ConfigValue122 = 1;
	public static final int ConfigValue123 = 2;
	public static final int ConfigValue124 = 3;
	public static final int ConfigValue125 = 4;
	public static final int ConfigValue126 = 5;
	public static final int ConfigValue127 = 6;
	/**
	 * ConfigValue128 restarts at 0 mid-run, equal to ConfigValue121, while ConfigValue129 to
	 * ConfigValue131 continue 7, 8, 9 after ConfigValue127's 6; ConfigValue132 is 23.
	 */
	public static final int ConfigValue128 = 0;
	public static final int ConfigValue129 = 7;
	public static final int ConfigValue130 = 8;
	public static final int ConfigValue131 = 9;
	public static final int ConfigValue132 = 23;
	/**
	 * ConfigValue133-139 and ConfigValue140-146 are two identical literal runs 0 to 6;
	 * ConfigValue147 jumps to 30.
	 */
	public static final int ConfigValue133 = 0;
	public static final int ConfigValue134 = 1;
	public static final int ConfigValue135 = 2;
	public static final int ConfigValue136 = 3;
	public static final int ConfigValue137 = 4;
	public static final int ConfigValue138 = 5;
	public static final int ConfigValue139 = 6;
	public static final int ConfigValue140 = 0;
	public static final int ConfigValue141 = 1;
	public static final int ConfigValue142 = 2;
	public static final int ConfigValue143 = 3;
	public static final int ConfigValue144 = 4;
	public static final int ConfigValue145 = 5;
	public static final int ConfigValue146 = 6;
	public static final int ConfigValue147 = 30;	
	public static final int ConfigValue148 = 0;
	public static final int ConfigValue149 = ConfigValue148+1;
	public static final int ConfigValue150 = ConfigValue149+1;
	public static final int ConfigValue151= ConfigValue150+1;		

	/**
	 * 56 is one past ConfigValue088 (55) but written as a literal, so it does not follow if that
	 * run changes.
	 */
	public static final int ConfigValue152 = 56;
	public static final int ConfigValue153 = 250;

	public static final int ConfigValue154 = 0;
	public static final int ConfigValue155 = 1;
	public static final int ConfigValue156 = ConfigValue155+1;
	public static final int ConfigValue157 = ConfigValue156+1;
	public static final int ConfigValue158 = ConfigValue157+1;	
	/**
	 * ConfigValue159 is a literal 5, one past ConfigValue158 (0+4), so the run 154-162 stays
	 * unbroken only while ConfigValue154 and ConfigValue155 keep 0 and 1; 160-162 chain on to 6,
	 * 7, 8.
	 */
	public static final int ConfigValue159 = 5;		
	public static final int ConfigValue160 = ConfigValue159+1;
	public static final int ConfigValue161 = ConfigValue160+1;		
	public static final int ConfigValue162= ConfigValue161+1;
	public static final int ConfigValue163 = 0;
	public static final int ConfigValue164 = ConfigValue163+1;
	public static final int ConfigValue165 = ConfigValue164+1;
	public static final int ConfigValue166 = ConfigValue165+1;		
	public static final int ConfigValue167 = 0;
	/**
	 * From ConfigValue168 = 1 each field adds 1, 29 steps in all, so ConfigValue197 = 1 + 29 = 30;
	 * changing ConfigValue168 moves every value through ConfigValue197 by the same amount.
	 */
	public static final int ConfigValue168 = 1;
	public static final int ConfigValue169 = ConfigValue168 + 1;
	public static final int ConfigValue170 = ConfigValue169 + 1;
	public static final int ConfigValue171 = ConfigValue170 + 1;
	public static final int ConfigValue172 = ConfigValue171 + 1;
	public static final int ConfigValue173 = ConfigValue172 + 1;
	public static final int ConfigValue174 = ConfigValue173 +1;
	public static final int ConfigValue175 = ConfigValue174 +1;
	public static final int ConfigValue176 = ConfigValue175 +1;
	public static final int ConfigValue177 = ConfigValue176 +1;
	public static final int ConfigValue178 = ConfigValue177 +1;
	public static final int ConfigValue179 = ConfigValue178 +1;
	public static final int ConfigValue180 = ConfigValue179 +1;
	public static final int ConfigValue181 = ConfigValue180+1;
	public static final int ConfigValue182 = ConfigValue181 +1;
	public static final int ConfigValue183 = ConfigValue182 +1;	
	public static final int ConfigValue184 = ConfigValue183 +1;
	public static final int ConfigValue185 = ConfigValue184 +1;
	public static final int ConfigValue186 = ConfigValue185+1;		
	public static final int ConfigValue187 = ConfigValue186+1;
	public static final int ConfigValue188 = ConfigValue187+1;
	public static final int ConfigValue189 = ConfigValue188 +1;	
	public static final int ConfigValue190= ConfigValue189 +1;
	public static final int ConfigValue191= ConfigValue190 +1;
	public static final int ConfigValue192 = ConfigValue191+1;
	public static final int ConfigValue193 = ConfigValue192+1;
	public static final int ConfigValue194 = ConfigValue193+1;	
	public static final int ConfigValue195 = ConfigValue194 +1;
	public static final int ConfigValue196 = ConfigValue195 +1;
	public static final int ConfigValue197= ConfigValue196+1;
	public static final int ConfigValue198 = 0;
	public static final int ConfigValue199 = 1;
	/**
	 * From ConfigValue199 = 1 the step is 2, giving odd numbers: 3, 5, ... up to ConfigValue207 =
	 * 1 + 8*2 = 17.
	 */
	public static final int ConfigValue200 = ConfigValue199+2;
	public static final int ConfigValue201 = ConfigValue200 +2;
	public static final int ConfigValue202= ConfigValue201 +2;	

	public static final int ConfigValue203 = ConfigValue202 +2;
	public static final int ConfigValue204 = ConfigValue203 +2;
	public static final int ConfigValue205 = ConfigValue204 +2;	
	public static final int ConfigValue206 = ConfigValue205 +2;
	public static final int ConfigValue207= ConfigValue206 +2;
	public static final int ConfigValue208 = 0;
	public static final int ConfigValue209 = 1;
	/**
	 * ConfigValue210 repeats ConfigValue209's 1; ConfigValue210 to ConfigValue212 (1, 2, 4) each
	 * set one different bit, so their ORs are distinct, e.g. 1 | 4 = 5.
	 */
	public static final int ConfigValue210 = 1;
	public static final int ConfigValue211 = 2;
	public static final int ConfigValue212 = 4;			
	public static final int ConfigValue213 =0;
	public static final int ConfigValue214 =1;
	public static final int ConfigValue215 =2;
	public static final int ConfigValue216 =3;
	public static final int ConfigValue217 =4;	
	/**
	 * ConfigValue218 = 4+1 = 5 and ConfigValue219 is 6 in hex, so ConfigValue213 to ConfigValue220
	 * count 0 to 7.
	 */
	public static final int ConfigValue218 =ConfigValue217+1;
	public static final int ConfigValue219 =0x06;
	public static final int ConfigValue220 =7;
	public static final int ConfigValue221 =0;
	public static final int ConfigValue222 =ConfigValue221+1;
	public static final int ConfigValue223 =ConfigValue222+1;	
	public static final int ConfigValue224 =3;
	public static final int ConfigValue225 =0;
	/**
	 * These are 256, 512 and 768, each with a zero low byte; 0x300 is 0x100 | 0x200.
	 */
	public static final int ConfigValue226 =0x100;
	public static final int ConfigValue227 =0x200;
	public static final int ConfigValue228 =0x300;
	public static final int ConfigValue229 =0xF81F;
	
	/**
	 * ConfigValue229's 0xF81F in both 16-bit halves; with bit 31 set, Java stores it as
	 * -132122593, so a signed test such as > 0 is false.
	 */
	public static final int ConfigValue230 = 0xF81FF81F;

	/**
	 * Equals ConfigValue232 << 16, with a zero low half, and is also negative as an int.
	 */
	public static final int ConfigValue231 = 0xF81F0000;

	public static final int ConfigValue232 = 0xF81F;

	/**
	 * High half 0xF81F, low half 0x07C0, which differs from ConfigValue022's 0x07E0 only in bit 5;
	 * ConfigValue234 swaps the halves and, with bit 31 clear, is positive.
	 */
	public static final int ConfigValue233 = 0xF81F07C0;

	public static final int ConfigValue234 = 0x07C0F81F;

}
