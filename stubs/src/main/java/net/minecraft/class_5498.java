package net.minecraft;

/** Stand-in for Minecraft's Perspective (class_5498): only the members the mod calls. */
public enum class_5498 {
    /** First person. */
    field_26664(true, false),
    /** Third person from behind. */
    field_26665(false, false),
    /** Third person from the front. */
    THIRD_PERSON_FRONT(false, true);

    public final boolean firstPerson;
    public final boolean frontView;

    class_5498(boolean firstPerson, boolean frontView) {
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    /** Whether this is first person. */
    public boolean method_31034() {
        return firstPerson;
    }

    /** The next perspective in the F5 order. */
    public class_5498 next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
