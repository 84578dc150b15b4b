package net.minecraft;

/** Stand-in for Minecraft's VertexConsumerProvider (class_4597): only the members the mod calls. */
public interface class_4597 {
    /** Stand-in for VertexConsumerProvider.Immediate (class_4597.class_4598): accepts nothing. */
    class class_4598 implements class_4597 {
        public class_4598() {
        }
    }
}
