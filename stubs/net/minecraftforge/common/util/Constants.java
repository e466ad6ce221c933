// Stand-in for Forge's Constants (net.minecraftforge.common.util.Constants): the NBT tag type ids the mod names.
package net.minecraftforge.common.util;

public class Constants {
    public static class NBT {
        public static final int TAG_INT = 3;
        public static final int TAG_LONG = 4;
        public static final int TAG_DOUBLE = 6;
        public static final int TAG_STRING = 8;
        public static final int TAG_COMPOUND = 10;
    }
}
