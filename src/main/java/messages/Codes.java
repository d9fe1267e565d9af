/*
 * Packs strings of up to six characters into int codes through encode, and turns such codes back
 * into upper-case strings through decode. The static fields are codes built this way when the
 * class initializes, plus a few value constants. Each character becomes a base-40 digit from 1 to
 * 39, with the first character in the lowest place, and the sum is offset from Integer.MIN_VALUE
 * so that every result fits in an int. Because case is dropped and only six characters count,
 * different strings can share one code.
 */
package messages;

import app.data.value.BooleanValue;
import app.data.value.IntValue;

public abstract class Codes
{
    /**
     * The underscore is outside the letter, digit, ':' and backslash ranges, so it takes digit 39
     * and decodes back as '_'.
     */
    public static final int codeAllTargets  = encode("_ALL");
    public static final int codeVisible = encode("_VIS");
    public static final int codeMouse   = encode("_MOS");
    public static final int codeThis  = encode("_THIS");
    public static final int codeFiles = encode("FILES");
    public static final int codeSystem = encode("SYSTEM");

    public static final int codeMemory = encode("MEM");
    public static final int codeMemoryQuery = encode("MEMQ");

    /**
     * Lower-case letters map to the same digits as upper-case ones, so this equals encode("STYLE")
     * and decodes as "STYLE".
     */
    public static final int codeStyle = encode("style");
    public static final int codeSms = encode("SMS");
    /**
     * Equal strings always give equal ints, so codeSmsAlt equals codeSms and the two cannot be
     * told apart.
     */
    public static final int codeSmsAlt = encode("SMS");
    public static final int codeXFile = encode("XFILE");
    
    /**
     * Same int as codeMemory, since both encode "MEM".
     */
    public static final int codeMemoryAlt = encode("MEM");
    public static final int codeWindow = encode("win");
    public static final int codeApp = encode("app");
    public static final int codeExit = encode("exit");
    
    public static final int codeEmpty  = encode("");
    
    public static final int codeRun  = encode("RUN");
    public static final int codeInputText  = encode("INPTXT");
    public static final int codeNetHost = encode("NWHOST");
    public static final int codeShg = encode("SHG");
    public static final int codeCamera = encode("CAMERA");
    public static final int codeFileEx = encode("FILEX");

    public static final int codeAddDialog = encode("ADDDIL");
    public static final int codeClose  = encode("CLOSE");
    public static final int codeClosed  = encode("CLOSD");
    
    public static final int codeHistory0 = encode("HIST0");
    public static final int codeHistory1 = encode("HIST1");
    public static final int codeHistoryMax = encode("HISMAX");

    public static final int codePaint  = encode("PAINT");
    public static final int codeFullPaint  = encode("FPAINT");
    
    public static final int codeAll    = encode("ALL");

    public static final int codeMouseDown      = encode("MDOWN");
    public static final int codeMouseUp        = encode("MUP");
    public static final int codeMouseClick     = encode("MCLICK");
    public static final int codeMouseOn        = encode("MON");
    public static final int codeMouseMove      = encode("MMOVE");
    public static final int codeMouseMoveInit  = encode("MMOVI");
    
    public static final int codeMsnrs  = encode("MSNRS");
    
    public static final int codePageSet  = encode("PGSET");
    public static final int codePageNext  = encode("PGNEXT");

    public static final int codeAdd       = encode("add");
    public static final int codeDel       = encode("del");
    public static final int codeDelAll    = encode("delAll");
    public static final int codeDef       = encode("def");
    public static final int codeMax       = encode("max");
    private static int    codeMin       = encode("min");
    public static final int codeText      = encode("text");
    public static final int codeScript   = encode("script");
    public static final int codeName      = encode("name");
    public static final int codeMenuUp    = encode("menuUp");
    public static final int codeMenuDown  = encode("menuDn");
    public static final int codeWidthPercent = encode("wPerc");
    public static final int codeHeightPercent = encode("hPerc");
    public static final int codeAlign = encode("align");

    public static final int codeLoseFocus  = encode("LosFoc");

    public static final int codeValue0    = encode("value0");
    public static final int codeValue1    = encode("value1");
    public static final int codeValue2    = encode("value2");
    public static final int codeValue     = encode("value");
    
    public static final int codeInfoIn = encode("INFOIN");
    public static final int codeReload  = encode("RELOAD");
    public static final int codeReloadAlt  = encode("RELOD");
    public static final int codeChange  = encode("CHANG");

    /**
     * Only the first six characters are encoded, so this is the code of "curRes" and decodes as
     * "CURRES".
     */
    public static final int codeCurReset  = encode("curReset");

    public static final int codeGetFile = encode("GETFIL");

    private static int codeSetFile = encode("SETFIL");
    public static final int codeSetDir = encode("SETDIR");
    
    public static final int codeMousePos       =  encode("MPOS");
    /**
     * Worked example: S is digit 19 and L is 12, so the sum is 19 + 12*40 = 499 and the code is
     * Integer.MIN_VALUE + 499.
     */
    public static final int codeSlideLeft      =  encode("SL")   ;
    public static final int codeSlideRight     =  encode("SR")   ;

    public static final int codeException = encode("EXCEP");

    public static final int codeAddLine        =  encode("ADDLIN");

    public static final int codeConnServer  = encode("CONSER");
    
    public static final int codeKey0 = encode("KEY0");
    public static final int codeKey1 = encode("KEY1");
    public static final int codeKey2 = encode("KEY2");
    public static final int codeKey3 = encode("KEY3");
    public static final int codeKey4 = encode("KEY4");
    public static final int codeKey5 = encode("KEY5");
    public static final int codeKey6 = encode("KEY6");
    public static final int codeKey7 = encode("KEY7");
    public static final int codeKey8 = encode("KEY8");
    public static final int codeKey9 = encode("KEY9");

    public static final int codeKeyStart  = encode("KEYST");
    public static final int codeKeyShow   = encode("KEYSH");

    private static int codeLeft  = encode("LEFT");
    private static int codeRight = encode("RIGHT");
    private static int codeUp    = encode("UP");
    private static int codeDown  = encode("DOWN");

    public static final BooleanValue codeFlagTrue = new BooleanValue(true);
    private static BooleanValue codeFlagTrueHidden = new BooleanValue(true);
    public static final IntValue codeTypeOne = new IntValue(1);
    public static final IntValue codeTypeTwo = new IntValue(2);
    public static final BooleanValue codeFlagFalse = new BooleanValue(false);
    public static final BooleanValue codeFlagTrueAlt = new BooleanValue(true);

    /**
     * Формирование 32-разрядного числа на основе строки
     * (не более 6 символов, регистр букв не различается).
     */
    public static int encode(String s)
    {
        // Starting at Integer.MIN_VALUE shifts the base-40 sum, at most 40^6 - 1 = 4,095,999,999,
        // into int range; the largest result is 1,948,516,351.
        long result = Integer.MIN_VALUE;
        long placeValue = 1;
        // The place value grows by 40 per character and the loop stops after six characters, so
        // later ones are ignored; the long accumulators keep the sum from wrapping.
        for (int pos=0; pos < s.length() && pos < 6; pos++,placeValue*=40)
        {
            char c = s.charAt(pos);
            // Letters of either case give 1 to 26, digits give 27 to 36, ':' gives 37, backslash
            // gives 38, and any other character gives 39; zero is never produced.
            result = result + placeValue * (
                         ('a' <= c && c <= 'z')
                         ? (c-'`')
                         : (('A' <= c && c <= 'Z')
                            ? (c-'@')
                            : (('0' <= c && c <= '9')
                               ? (c-'0'+27)
                               : (c == ':' ? 37 : (c == '\\' ? 38 : 39))))
            );
        }
        // The cast keeps the low 32 bits, which equal the exact sum because it already lies in int
        // range.
        return (int)result;
    }

    /**
     * Обратное преобразование; буквы возвращаются в верхнем регистре.
     */
    public static String decode(int value)
    {
        // Undoing the offset gives a non-negative long holding the base-40 digits, lowest place
        // first.
        long rest = value - (long)Integer.MIN_VALUE;
        String result = "";
        while (rest != 0)
        {
            char c = (char)(rest % 40);
            // Encode never writes a zero digit, so for its codes this ends only past the last
            // character; for other ints it stops the string early.
            if (c == 0) break;
            // Digits 1 to 26 become upper-case letters, so a lower-case source such as "win"
            // decodes as "WIN".
            if (c > 0 && c <= 26) c = (char)(c+'@');
            else
            if (27 <= c && c <= 36) c = (char)(c+'0'-27);
            else
            if (c == 37) c = ':';
            else
            if (c == 38) c = '\\';
            else
            if (c == 39) c = '_';
            result += c;
            rest /= 40;
        }
        return result;
    }
}
