package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's Camera (class_4184): position and rotation taken from the focused entity. */
public class class_4184 {
    public class_243 pos = class_243.ZERO;
    public float yaw;
    public float pitch;
    /** World rotation of the camera: view-space -Z is the look direction. */
    public final Quaternionf rotation = new Quaternionf();
    public class_1937 area;
    public class_1297 focusedEntity;
    public boolean thirdPerson;
    public boolean ready;
    public class_5636 submersionType = class_5636.NONE;

    /** Places the camera at the entity's eyes (moved back 4 blocks in third person). */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.ready = true;
        this.area = area;
        this.focusedEntity = focusedEntity;
        this.thirdPerson = thirdPerson;
        if (focusedEntity == null) return;
        float entityYaw = focusedEntity.method_5705(tickDelta);
        float entityPitch = focusedEntity.method_5695(tickDelta);
        method_19325(inverseView ? entityYaw + 180.0F : entityYaw, inverseView ? -entityPitch : entityPitch);
        method_19327(
                lerp(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                lerp(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + focusedEntity.method_5751(),
                lerp(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321()));
        if (thirdPerson) method_19324(-method_19318(4.0F), 0.0F, 0.0F);
        // Only water or NONE is set, never LAVA; Minecraft checks the fluid at the camera position
        // instead.
        submersionType = focusedEntity.method_5869() ? class_5636.field_27886 : class_5636.NONE;
    }

    private static double lerp(float delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Sets yaw and pitch (degrees, Minecraft's convention: yaw 0 looks to +Z, pitch 90 looks down). */
    public void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0F);
    }

    /** Sets the position. */
    public void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    /** Moves along the camera's axes: x forward, y up, z right. */
    public void method_19324(float forward, float up, float right) {
        Vector3f offset = new Vector3f(right, up, -forward).rotate(rotation);
        this.pos = new class_243(pos.field_1352 + offset.x, pos.field_1351 + offset.y, pos.field_1350 + offset.z);
    }

    /** How far the camera may move back from the eyes (nothing blocks it here). */
    public float method_19318(float desiredCameraDistance) {
        return desiredCameraDistance;
    }

    /** What the camera is inside. */
    public class_5636 method_19334() {
        return submersionType;
    }

    /** The camera position. */
    public class_243 method_71156() {
        return pos;
    }

    /** The camera rotation. */
    public Quaternionf method_23767() {
        return rotation;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
