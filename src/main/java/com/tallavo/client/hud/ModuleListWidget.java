/*
 * Shows enabled modules from BindManager as a fading list in a scaled card anchored top-right,
 * widest label first. Each update, updateData syncs entries with BindManager: it adds an entry
 * when a module turns on, sets each entry's target, and drops entries whose target is off once
 * their visibility falls below 0.02. renderContent eases each visibility toward its target and
 * uses it for alpha and a slide offset.
 */
package com.tallavo.client.hud;

import com.tallavo.client.input.BindManager;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;
import com.tallavo.client.ui.Layout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ModuleListWidget extends ScaledHudWidget {
    private final List<Entry> entries = new ArrayList<>();

    public ModuleListWidget() {
        super("moduleList", "Список модулей", HudAnchor.TOP_RIGHT, -2f, 6f);
    }

    @Override
    protected void updateData(class_310 client, long now) {
        // A linear search by id keeps one entry per module. An entry is created only while its
        // module is enabled, so a disabled module appears only while an existing entry fades out.
        BindManager.forEach((id, label, key) -> {
            Entry found = null;
            for (Entry entry : entries) {
                if (entry.id.equals(id)) {
                    found = entry;
                    break;
                }
            }
            boolean enabled = BindManager.isEnabled(id);
            if (enabled && found == null) entries.add(found = new Entry(id, label));
            if (found != null) found.target = enabled;
        });
        entries.removeIf(entry -> !entry.target && entry.visibility < 0.02f);
        // Sorted by measured label width, widest first.
        entries.sort((a, b) -> Integer.compare(Fonts.measure(b.label, Fonts.Size.BODY),
                Fonts.measure(a.label, Fonts.Size.BODY)));
    }

    @Override
    protected Layout.Size measureContent(class_310 client) {
        int w = 90;
        for (Entry entry : entries) w = Math.max(w, Fonts.measure(entry.label, Fonts.Size.BODY) + 22);
        // Width is at least 90, or the widest label plus 22. Height is 15 per entry plus 12, with
        // a 24 minimum, so three entries give 57.
        return new Layout.Size(w, Math.max(24, entries.size() * 15 + 12));
    }

    @Override
    protected void renderContent(class_332 ctx, float delta) {
        // measureContent is called with null here, which works because it reads only entries and
        // never its argument.
        Layout.Size size = measureContent(null);
        RenderUtils.flatCard(ctx, 0, 0, Math.round(size.width()), Math.round(size.height()),
                9, 0xE60D0D14, 0x12FFFFFF);
        int y = 7;
        for (Entry entry : entries) {
            // Visibility eases toward 1 or 0 with factor 0.22. At visibility 0 the label is
            // shifted 8 px right and fully transparent; at 1 it sits at x=9 and is opaque.
            entry.visibility = RenderUtils.lerp(entry.visibility, entry.target ? 1f : 0f, 0.22f);
            RenderUtils.textClip(ctx, entry.label, Math.round((1 - entry.visibility) * 8) + 9, y,
                    Math.round(size.width()) - 18, RenderUtils.withAlpha(0xFFF2F2F7, Math.round(entry.visibility * 255f)),
                    Fonts.Size.BODY);
            RenderUtils.fillRoundRect(ctx, 4, y + 3, 2, 7, 1,
                    RenderUtils.withAlpha(RenderUtils.accent(), Math.round(entry.visibility * 255f)));
            y += 15;
        }
    }

    private static final class Entry {
        final String id;
        final String label;
        float visibility;
        boolean target;

        Entry(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }
}
