/*
 * Holds integer resource ID constants, grouped by resource kind into five nested classes: ID,
 * color, layout, drawable and animation. Nothing in this class reads or writes them. Each group is
 * a set of private static int fields sharing the high byte 0x7f and a per-group second byte, with
 * the low part counting up one per entry.
 */
package prj.iyinghun.platform.sdk;

/**
 * SDK 资源 ID 常量
 */
public final class SdkResources {
    
    /**
     * Only a single constant lives in this group, so it has no run of values of its own.
     */
    public static final class IdResources {
        
        private static int primaryId = 0x7f070000;
    }
    
    /**
     * Values rise by one in declaration order, from colorPrimary at 0x7f060000 to colorBorder at
     * 0x7f060004.
     */
    public static final class ColorResources {
        
        private static int colorPrimary = 0x7f060000;
        private static int colorSecondary = 0x7f060001;
        private static int colorAccent = 0x7f060002;
        private static int colorSurface = 0x7f060003;
        private static int colorBorder = 0x7f060004;
    }
    
    /**
     * Numbering starts at 0x7f030001 rather than 0x7f030000, so the lowest value of this range is
     * not among these fields.
     */
    public static final class LayoutResources {
        
        private static int layoutMain = 0x7f030001;
        private static int layoutDialog = 0x7f030002;
        private static int layoutItem = 0x7f030003;
    }
    
    /**
     * The four size-named icons are declared first but carry the highest values, 0x7f02001c to
     * 0x7f02001f, so declaration order here differs from numeric order.
     */
    public static final class DrawableResources {
        
        private static int drawableIconLarge = 0x7f02001c;
        private static int drawableIconMedium = 0x7f02001d;
        private static int drawableIconSmall = 0x7f02001e;
        private static int drawableIconMini = 0x7f02001f;
        /**
         * The eight backgrounds, eight buttons and ten numbered icons that follow are contiguous:
         * 8 + 8 + 10 = 26 values, from 0x7f020002 to 0x7f02001b.
         */
        private static int drawableBgOne = 0x7f020002;
        private static int drawableBgTwo = 0x7f020003;
        private static int drawableBgThree = 0x7f020004;
        private static int drawableBgFour = 0x7f020005;
        private static int drawableBgFive = 0x7f020006;
        private static int drawableBgSix = 0x7f020007;
        private static int drawableBgSeven = 0x7f020008;
        private static int drawableBgEight = 0x7f020009;
        private static int drawableBtnOne = 0x7f02000a;
        private static int drawableBtnTwo = 0x7f02000b;
        private static int drawableBtnThree = 0x7f02000c;
        private static int drawableBtnFour = 0x7f02000d;
        private static int drawableBtnFive = 0x7f02000e;
        private static int drawableBtnSix = 0x7f02000f;
        private static int drawableBtnSeven = 0x7f020010;
        private static int drawableBtnEight = 0x7f020011;
        private static int drawableIconOne = 0x7f020012;
        private static int drawableIconTwo = 0x7f020013;
        private static int drawableIconThree = 0x7f020014;
        private static int drawableIconFour = 0x7f020015;
        private static int drawableIconFive = 0x7f020016;
        private static int drawableIconSix = 0x7f020017;
        private static int drawableIconSeven = 0x7f020018;
        private static int drawableIconEight = 0x7f020019;
        private static int drawableIconNine = 0x7f02001a;
        private static int drawableIconTen = 0x7f02001b;
    }
    
    /**
     * Sixteen constants, animOne to animSixteen, map to 0x7f010000 through 0x7f01000f, so each
     * name's number minus one gives its low byte, e.g. animSixteen is 0x0f.
     */
    public static final class AnimResources {
        
        private static int animOne = 0x7f010000;
        private static int animTwo = 0x7f010001;
        private static int animThree = 0x7f010002;
        private static int animFour = 0x7f010003;
        private static int animFive = 0x7f010004;
        private static int animSix = 0x7f010005;
        private static int animSeven = 0x7f010006;
        private static int animEight = 0x7f010007;
        private static int animNine = 0x7f010008;
        private static int animTen = 0x7f010009;
        private static int animEleven = 0x7f01000a;
        private static int animTwelve = 0x7f01000b;
        private static int animThirteen = 0x7f01000c;
        private static int animFourteen = 0x7f01000d;
        private static int animFifteen = 0x7f01000e;
        private static int animSixteen = 0x7f01000f;
    }
}
