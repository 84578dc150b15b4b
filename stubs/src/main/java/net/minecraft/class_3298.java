package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Stand-in for Minecraft's Resource (class_3298): a resource file found on the class path. */
public class class_3298 {
    public final class_2960 id;
    public final URL url;

    public class_3298(class_2960 id, URL url) {
        this.id = id;
        this.url = url;
    }

    /** Opens the resource's contents. */
    public InputStream method_14482() throws IOException {
        return url.openStream();
    }
}
