package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult (class_3965): a block face hit, or a miss. */
public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean missed;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this(true, pos, side, blockPos, insideBlock);
    }

    protected class_3965(boolean hit, class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        super(pos);
        this.missed = !hit;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    /** A miss ending at pos. */
    public static class_3965 createMissed(class_243 pos, class_2350 side, class_2338 blockPos) {
        return new class_3965(false, pos, side, blockPos, false);
    }

    /** getSide */
    public class_2350 method_17780() {
        return side;
    }

    /** getBlockPos */
    public class_2338 method_17777() {
        return blockPos;
    }

    public boolean isInsideBlock() {
        return insideBlock;
    }

    @Override
    public class_240 method_17783() {
        return missed ? class_240.field_1333 : class_240.field_1332;
    }
}
