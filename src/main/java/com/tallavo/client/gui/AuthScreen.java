/*
 * Shows an account card that holds either a login/registration form or, once AuthManager reports a
 * session, the account name, role, Minecraft nick and sync state with logout and back buttons.
 * Rendering and click handling each work out the same card geometry from uiW/uiH and the login
 * state, so the offsets in renderContent, renderForm, renderLoggedIn and mouseClickedDesign must
 * change together. Typed characters and keys edit username or password depending on focusField.
 * submit checks the lengths, sets busy and starts AuthManager.registerAsync or loginAsync, and the
 * future's callback hands its state update to field_22787.execute.
 */
package com.tallavo.client.gui;

import com.tallavo.client.hud.NotificationCenter;
import com.tallavo.client.net.AuthManager;
import com.tallavo.client.net.SyncClient;
import com.tallavo.client.render.Fonts;
import com.tallavo.client.render.RenderUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/** Окно TallaVo Auth: вход / регистрация аккаунта. */
public final class AuthScreen extends TetraScreen {
    /**
     * Screen passed to field_22787.method_1507 by method_25419, which runs for Back, Escape and a
     * successful submit.
     */
    private final class_437 parent;
    private String username = "";
    private String password = "";
    /**
     * false selects login and true selects registration; each tab click also clears message.
     */
    private boolean registerMode;
    /**
     * 0 is the username field and 1 the password field; Tab flips it with 1 - focusField, so no
     * other value arises.
     */
    private int focusField;
    /**
     * When empty, the form shows the current Minecraft nick on the same line instead; messageOk
     * picks the colour.
     */
    private String message = "";
    private boolean messageOk;
    /**
     * Set by submit and cleared only in the future callback; while true, typing and every key
     * except Escape go to super, and submit returns at once.
     */
    private boolean busy;

    public AuthScreen(class_437 parent) {
        super(class_2561.method_43470("TallaVo Auth"));
        this.parent = parent;
        blurBackground = true;
    }

    @Override
    protected void renderContent(class_332 ctx, int mx, int my, float delta) {
        int cardW = 310;
        // The same 200/256 heights are repeated in mouseClickedDesign, so hit boxes stay on the
        // drawn buttons.
        int cardH = AuthManager.isLoggedIn() ? 200 : 256;
        // Centres the card, e.g. uiW 420 gives cx = (420 - 310) / 2 = 55.
        int cx = (uiW() - cardW) / 2;
        int cy = (uiH() - cardH) / 2;
        RenderUtils.flatCard(ctx, cx, cy, cardW, cardH, 14, 0xE81C1F28, 0x26FFFFFF);
        RenderUtils.text(ctx, "TallaVo Аккаунт", cx + 18, cy + 16, 0xFFF2F2F7, Fonts.Size.TITLE);
        RenderUtils.text(ctx, "Синхронизация косметики и граффити", cx + 18, cy + 33, 0xFF8C92A4, Fonts.Size.DESC);

        if (AuthManager.isLoggedIn()) {
            renderLoggedIn(ctx, mx, my, cx, cy, cardW, cardH);
        } else {
            renderForm(ctx, mx, my, cx, cy, cardW, cardH);
        }
    }

    private void renderLoggedIn(class_332 ctx, int mx, int my, int cx, int cy, int cardW, int cardH) {
        int boxY = cy + 56;
        RenderUtils.flatCard(ctx, cx + 18, boxY, cardW - 36, 68, 10, 0xAA13161E, 0x18FFFFFF);
        boolean wsOk = SyncClient.isConnected();
        // Icon and status text use one colour pair, chosen by SyncClient.isConnected.
        RenderUtils.iconCircle(ctx, cx + 30, boxY + 15, 8, wsOk ? 0xFF3DDC84 : 0xFFFFB74D);
        RenderUtils.text(ctx, AuthManager.username() + "  [" + AuthManager.role() + "]", cx + 44, boxY + 13, 0xFFF2F2F7, Fonts.Size.BODY);
        RenderUtils.text(ctx, "Ник MC: " + AuthManager.currentMcNick(), cx + 30, boxY + 32, 0xFF9EA4B8, Fonts.Size.DESC);
        RenderUtils.text(ctx, wsOk ? "Статус: синхронизация активна" : "Статус: подключение к серверу...",
                cx + 30, boxY + 47, wsOk ? 0xFF3DDC84 : 0xFFFFB74D, Fonts.Size.DESC);

        int btnY = cy + cardH - 44;
        // 18 px margins on each side plus a 10 px gap leave (310 - 46) / 2 = 132 px per button.
        int btnW = (cardW - 46) / 2;
        boolean hovLogout = in(mx, my, cx + 18, btnY, btnW, 28);
        RenderUtils.flatCard(ctx, cx + 18, btnY, btnW, 28, 8, hovLogout ? 0x44FF5C7A : 0x26FF5C7A, 0x55FF5C7A);
        RenderUtils.textCentered(ctx, "Выйти", cx + 18 + btnW / 2, btnY + 10, 0xFFFF9FB0, Fonts.Size.DESC);
        boolean hovBack = in(mx, my, cx + 28 + btnW, btnY, btnW, 28);
        RenderUtils.flatCard(ctx, cx + 28 + btnW, btnY, btnW, 28, 8, hovBack ? 0x33FFFFFF : 0x1AFFFFFF, 0x22FFFFFF);
        RenderUtils.textCentered(ctx, "Назад", cx + 28 + btnW + btnW / 2, btnY + 10, 0xFFF2F2F7, Fonts.Size.DESC);
    }

    private void renderForm(class_332 ctx, int mx, int my, int cx, int cy, int cardW, int cardH) {
        // Переключатель Вход / Регистрация
        int tabY = cy + 54;
        int tabW = (cardW - 36) / 2;
        RenderUtils.flatCard(ctx, cx + 18, tabY, cardW - 36, 26, 8, 0x9912151C, 0x16FFFFFF);
        // The accent pill sits at cx + 20 for login or shifts by tabW - 2 for registration; tabW
        // is (310 - 36) / 2 = 137, so the pill is 135 wide.
        RenderUtils.fillRoundRect(ctx, cx + 20 + (registerMode ? tabW - 2 : 0), tabY + 2, tabW - 2, 22, 6, RenderUtils.accent());
        RenderUtils.textCentered(ctx, "Вход", cx + 18 + tabW / 2, tabY + 9, registerMode ? 0xFF9EA4B8 : 0xFFFFFFFF, Fonts.Size.DESC);
        RenderUtils.textCentered(ctx, "Регистрация", cx + 18 + tabW + tabW / 2, tabY + 9, registerMode ? 0xFFFFFFFF : 0xFF9EA4B8, Fonts.Size.DESC);

        // Логин
        int f1Y = cy + 90;
        RenderUtils.text(ctx, "Логин (3–20 симв.)", cx + 18, f1Y, 0xFF9EA4B8, Fonts.Size.SMALL);
        RenderUtils.flatCard(ctx, cx + 18, f1Y + 12, cardW - 36, 26, 8, 0xB011131A, focusField == 0 ? RenderUtils.accent() : 0x20FFFFFF);
        // The "_" cursor is added only to the focused field; the placeholder appears only when the
        // field is empty and unfocused.
        String uText = username.isEmpty() ? (focusField == 0 ? "_" : "Введите логин...") : username + (focusField == 0 ? "_" : "");
        // Text starts 8 px inside the box and is clipped 16 px short of its width.
        RenderUtils.textClip(ctx, uText, cx + 26, f1Y + 21, cardW - 52, username.isEmpty() && focusField != 0 ? 0xFF696F82 : 0xFFF2F2F7, Fonts.Size.DESC);

        // Пароль
        int f2Y = cy + 136;
        RenderUtils.text(ctx, "Пароль (от 6 симв.)", cx + 18, f2Y, 0xFF9EA4B8, Fonts.Size.SMALL);
        RenderUtils.flatCard(ctx, cx + 18, f2Y + 12, cardW - 36, 26, 8, 0xB011131A, focusField == 1 ? RenderUtils.accent() : 0x20FFFFFF);
        // The password is never drawn, only one asterisk per character.
        String masked = "*".repeat(password.length());
        String pText = masked.isEmpty() ? (focusField == 1 ? "_" : "Введите пароль...") : masked + (focusField == 1 ? "_" : "");
        RenderUtils.textClip(ctx, pText, cx + 26, f2Y + 21, cardW - 52, masked.isEmpty() && focusField != 1 ? 0xFF696F82 : 0xFFF2F2F7, Fonts.Size.DESC);

        // Сообщение
        if (!message.isEmpty()) {
            // Message and nick share the line at cy + 182, so only one is visible.
            RenderUtils.textClip(ctx, message, cx + 18, cy + 182, cardW - 36, messageOk ? 0xFF3DDC84 : 0xFFFF7A93, Fonts.Size.DESC);
        } else {
            RenderUtils.textClip(ctx, "Ник MC: " + AuthManager.currentMcNick(), cx + 18, cy + 182, cardW - 36, 0xFF7A8094, Fonts.Size.DESC);
        }

        // Кнопки
        int btnY = cy + cardH - 42;
        int submitW = 176;
        // Back takes the remaining width: 310 - 36 - 176 - 8 = 90.
        int backW = cardW - 36 - submitW - 8;
        boolean hovSub = in(mx, my, cx + 18, btnY, submitW, 28);
        int acc = RenderUtils.accent();
        RenderUtils.fillRoundRect(ctx, cx + 18, btnY, submitW, 28, 8,
                busy ? 0x66444455 : (hovSub ? acc : (0xCC000000 | (acc & 0xFFFFFF))));
        String subLabel = busy ? "Загрузка..." : (registerMode ? "Создать аккаунт" : "Войти");
        RenderUtils.textCentered(ctx, subLabel, cx + 18 + submitW / 2, btnY + 10, 0xFFFFFFFF, Fonts.Size.DESC);
        boolean hovBack = in(mx, my, cx + 26 + submitW, btnY, backW, 28);
        RenderUtils.flatCard(ctx, cx + 26 + submitW, btnY, backW, 28, 8, hovBack ? 0x33FFFFFF : 0x1AFFFFFF, 0x22FFFFFF);
        RenderUtils.textCentered(ctx, "Назад", cx + 26 + submitW + backW / 2, btnY + 10, 0xFFF2F2F7, Fonts.Size.DESC);
    }

    @Override
    protected boolean mouseClickedDesign(double mx, double my, int button) {
        // Only button 0 is handled; other buttons return false without changing state.
        if (button != 0) return false;
        int cardW = 310;
        int cardH = AuthManager.isLoggedIn() ? 200 : 256;
        int cx = (uiW() - cardW) / 2;
        int cy = (uiH() - cardH) / 2;
        // Geometry above mirrors renderContent; any layout change must be made in both.
        if (AuthManager.isLoggedIn()) {
            int btnY = cy + cardH - 44;
            int btnW = (cardW - 46) / 2;
            if (in(mx, my, cx + 18, btnY, btnW, 28)) {
                AuthManager.logout();
                NotificationCenter.show("Вы вышли из аккаунта");
                return true;
            }
            if (in(mx, my, cx + 28 + btnW, btnY, btnW, 28)) { method_25419(); return true; }
            // Other left clicks on the logged-in card are consumed.
            return true;
        }
        // переключатель
        int tabY = cy + 54;
        int tabW = (cardW - 36) / 2;
        // Clearing message keeps one form's error from showing on the other.
        if (in(mx, my, cx + 18, tabY, tabW, 26)) { registerMode = false; message = ""; return true; }
        if (in(mx, my, cx + 18 + tabW, tabY, tabW, 26)) { registerMode = true; message = ""; return true; }
        // поля
        if (in(mx, my, cx + 18, cy + 102, cardW - 36, 26)) { focusField = 0; return true; }
        if (in(mx, my, cx + 18, cy + 148, cardW - 36, 26)) { focusField = 1; return true; }
        // кнопки
        int btnY = cy + cardH - 42;
        int submitW = 176;
        int backW = cardW - 36 - submitW - 8;
        if (in(mx, my, cx + 18, btnY, submitW, 28)) { submit(); return true; }
        if (in(mx, my, cx + 26 + submitW, btnY, backW, 28)) { method_25419(); return true; }
        // Clicks outside every control are consumed too.
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (AuthManager.isLoggedIn() || busy) return super.method_25400(input);
        char chr = (char) input.comp_4793();
        // Control characters are skipped so Backspace, Tab and Enter, handled in method_25404,
        // never enter the text.
        if (Character.isISOControl(chr)) return super.method_25400(input);
        // Username is capped at 20 and password at 72 characters; a character typed at the cap
        // falls through to super.
        if (focusField == 0 && username.length() < 20) { username += chr; return true; }
        if (focusField == 1 && password.length() < 72) { password += chr; return true; }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Escape closes the screen before the busy check, so it works even while a request is
        // pending.
        if (key == GLFW.GLFW_KEY_ESCAPE) { method_25419(); return true; }
        if (AuthManager.isLoggedIn() || busy) return super.method_25404(input);
        // Tab, Enter and Backspace act only while the form is shown and no request is pending.
        if (key == GLFW.GLFW_KEY_TAB) { focusField = 1 - focusField; return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { submit(); return true; }
        // Backspace on an empty field falls through to super.
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (focusField == 0 && !username.isEmpty()) { username = username.substring(0, username.length() - 1); return true; }
            if (focusField == 1 && !password.isEmpty()) { password = password.substring(0, password.length() - 1); return true; }
        }
        return super.method_25404(input);
    }

    private void submit() {
        // Stops a second request from Enter and a click arriving together.
        if (busy) return;
        // Only the username is trimmed; the password is checked and sent as typed, and "  ab "
        // fails the check as 2 characters.
        String u = username.trim();
        if (u.length() < 3) { message = "Логин должен быть от 3 символов"; messageOk = false; return; }
        if (password.length() < 6) { message = "Пароль должен быть от 6 символов"; messageOk = false; return; }
        // Set before the request starts, so further submits stop at the guard until the callback
        // clears it.
        busy = true;
        message = "Подключение...";
        messageOk = true;
        CompletableFuture<AuthManager.AuthResult> future =
                registerMode ? AuthManager.registerAsync(u, password) : AuthManager.loginAsync(u, password);
        future.thenAccept(res -> {
            // The callback does nothing when field_22787 is null at completion.
            if (field_22787 == null) return;
            // Field updates are queued through field_22787.execute rather than made on the thread
            // that completed the future.
            field_22787.execute(() -> {
                busy = false;
                // The result's message replaces the connecting text on both success and failure;
                // ok() picks its colour.
                message = res.message();
                messageOk = res.ok();
                if (res.ok()) {
                    NotificationCenter.show("Вход выполнен: " + AuthManager.username());
                    // Only this screen goes back to its parent; a screen opened since stays open.
                    if (field_22787.field_1755 == this) method_25419();
                }
            });
        });
    }

    @Override
    public void method_25419() {
        // Returns to parent; nothing happens when field_22787 is null.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Both edges are inclusive, so a hit box spans w + 1 by h + 1 points.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
