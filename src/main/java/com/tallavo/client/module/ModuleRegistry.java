/*
 * Holds a fixed catalogue of client modules, each an id with display name, description and
 * category, and maps each id onto a boolean field of the shared TetraConfig returned by
 * TallaVoMod.config(). The static initializer fills an insertion-ordered map once at class load,
 * and after that the map is only read. Reads go through enabled, which puts safe-mode and
 * screenshot-mode checks ahead of the stored flag. Writes go through setEnabled, which refuses to
 * switch risky modules on in safe mode. With no config loaded, every module reads as off and
 * writes are dropped.
 */
package com.tallavo.client.module;

import com.tallavo.TallaVoMod;
import com.tallavo.client.module.ModuleDefinition.Category;
import com.tallavo.config.TetraConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder: the private constructor keeps it from being instantiated, and all state
 * lives in MODULES and in the external config object.
 */
public final class ModuleRegistry {
    /**
     * Keyed by module id. LinkedHashMap keeps the order of the add calls below, so all() lists
     * modules in exactly the order they are registered here. Registering an id twice would replace
     * the earlier definition while keeping its original position.
     */
    private static final Map<String, ModuleDefinition> MODULES = new LinkedHashMap<>();

    static {
        // Registration order here is the order callers of all() see, because the map does no
        // sorting; moving a line moves the module in any list built from all(). Each id also needs
        // matching cases in enabled and setEnabled, otherwise the module appears but always reads
        // as off and ignores toggles.
        visual("blockOutline", "Обводка блоков", "Цветная рамка выбранного блока");
        visual("worldTint", "Цвет мира", "Мягкая цветная тонировка мира");
        visual("fog", "Туман", "Настраиваемая дальность тумана");
        visual("jumpParticles", "Кольцо прыжка", "Частицы вокруг игрока при прыжке");
        visual("targetRing", "Кольцо цели", "Светящееся 3D-кольцо вокруг цели");
        visual("hitParticles", "Искры удара", "Светящиеся частицы при атаке");
        visual("hitColor", "Цвет попадания", "Настраиваемый цветовой импульс попадания по цели");
        visual("damageNumbers", "Цифры урона", "Всплывающие цифры урона от собственных ударов");
        visual("particlesMultiplier", "Множитель частиц", "Регулировка количества частиц в мире");
        visual("trails", "Шлейф", "Плавный 3D-след за игроком");
        visual("hitMarker", "Хитмаркер", "Отметка на прицеле при попадании");
        visual("worldParticles", "Светлячки", "Атмосферные частицы в мире");
        visual("predictions", "Траектория", "Дуга полёта стрел, жемчуга и зелий");
        visual("footstepRipples", "Круги шагов", "Светящиеся круги на земле при ходьбе");

        hud("smoothHotbar", "Плавный хотбар", "Скользящая акцентная рамка слота");
        hud("inventoryHud", "Инвентарь HUD", "Сетка предметов инвентаря над хотбаром");

        // Built directly rather than through visual(), because the helpers all pass false as the
        // last constructor argument and this entry passes true. In this block only fullbright and
        // tapeMouse are registered that way.
        add(new ModuleDefinition("fullbright", "Fullbright", "Максимальная яркость мира", Category.VISUAL, true));
        visual("noHurtCam", "Без тряски камеры", "Убирает или снижает тряску при уроне");
        visual("noFireOverlay", "Без огня", "Убирает или опускает огненный оверлей");
        visual("lowHpVignette", "Виньетка низкого HP", "Пульсация краёв экрана при малом здоровье");
        visual("noPumpkinOverlay", "Без тыквы", "Убирает маску тыквы");
        visual("noVignette", "Без виньетки", "Убирает затемнение краёв экрана");
        visual("noCameraBob", "Без покачивания", "Убирает покачивание камеры при ходьбе");
        visual("clearWater", "Прозрачная вода", "Улучшает видимость под водой");
        hud("mediaHud", "Динамик-остров", "FPS, пинг, события и медиа");
        hud("statsHud", "FPS / Пинг", "Компактные показатели соединения");
        hud("targetHud", "Target HUD", "Здоровье и ник видимой текущей цели");
        hud("customCrosshair", "Прицел", "Настраиваемый прицел");
        hud("keystrokes", "Keystrokes + CPS", "Нажатия клавиш и график скорости кликов");
        hud("armorHud", "Броня", "Броня и прочность предметов");
        hud("effectsHud", "Эффекты", "Активные эффекты и их длительность");
        hud("infoHud", "Карточка игрока", "Координаты, направление, биом, время и скорость");
        hud("compassHud", "Компас", "Стороны света и направления на метки");
        hud("heldItemHud", "Предмет в руке", "Название выбранного предмета");
        hud("comboCounter", "Счётчик серий", "Серия последовательных ударов");
        hud("hotkeysHud", "Keybinds", "Активные сочетания клавиш");
        hud("cooldownsHud", "Cooldowns", "Перезарядка предметов");
        hud("itemCounterHud", "Счётчик предметов", "Тотемы, жемчуги и зелья в инвентаре");
        hud("sessionHud", "Таймер сессии", "Время текущей игровой сессии");
        hud("watermark", "Ватермарк", "Лаконичный логотип TallaVo");
        hud("moduleList", "Список модулей", "Активные модули с анимацией");
        hud("killStreak", "Серия попаданий", "Счётчик собственной серии");
        hud("clockHud", "Часы", "Локальное системное время");
        hud("dayHud", "День мира", "Номер текущего игрового дня");
        hud("memoryHud", "Память", "Использование памяти Java");
        hud("playtimeHud", "Время в игре", "Длительность текущей сессии");
        hud("stopwatchHud", "Секундомер", "Время с момента включения модуля");
        hud("serverHud", "Адрес сервера", "Текущий сервер или одиночный мир");
        hud("scoreboardTweaks", "Табло (Scoreboard)", "Скрытие красных цифр и смещение табло");
        hud("speedometerHud", "Спидометр", "Скорость передвижения в блоках/сек");
        utility("autoSprint", "Авто-спринт", "Удерживает бег при движении вперёд");
        utility("noAutoJump", "Без автопрыжка", "Отключает автоматический прыжок");
        utility("hitSound", "Звук удара", "Звуковой отклик при попадании");
        utility("durabilityAlert", "Сигнал прочности", "Предупреждает об износе предмета");
        utility("deathCoords", "Координаты смерти", "Сохраняет место смерти");
        utility("chatTimestamps", "Время в чате", "Добавляет время к сообщениям");
        utility("chatCompact", "Умный чат", "Схлопывает дубликаты сообщений и подсвечивает ник");
        utility("smoothZoom", "Плавный зум", "Плавное приближение камеры с колесом мыши");
        utility("toggleNotifications", "Уведомления", "Тосты о переключении модулей");
        utility("freeLook", "Свободный обзор", "Осмотр вокруг на Left Alt без поворота головы");
        utility("itemScroller", "Item Scroller", "Быстрый перенос предметов с зажатым Shift + ЛКМ");
        utility("itemSwap", "Item Swap", "Свап Сферы и Тотема во вторую руку (не быстрее 1 тика)");
        utility("commandFix", "Command Fix", "Исправляет команды с русской раскладки (.рщьу -> /home)");
        utility("pvpSafe", "PvP Safe", "Защита от случайного /hub и выбрасывания оружия");
        utility("itemHighlighter", "Подсветка лута", "Выделяет тотемы, сферы, геплы и перлы в сундуках");
        utility("autoRespawn", "Авто-возрождение", "Автоматический респавн после смерти");
        utility("totemAlert", "Контроль тотемов", "Сигнал в остров, когда тотемы заканчиваются");
        visual("lowShield", "Низкий щит", "Опускает щит в левой руке для лучшего обзора");
        visual("customHand", "Позиция рук", "Настройка масштаба и отдаления предметов в руках");
        hud("pvpCrosshair", "PvP-индикатор", "Полоска готовности удара и индикатор щита у прицела");
        hud("fpsPingHud", "FPS и Пинг", "Отдельное окно со счётчиком FPS и пинга");
        visual("swingAnimations", "Анимации удара", "Стильные анимации взмаха рукой в PvP");
        visual("killEffect", "Эффект убийства", "Светящаяся вспышка при победе над целью");
        // Same direct construction as fullbright, giving a UTILITY entry with true as the final
        // argument.
        add(new ModuleDefinition("tapeMouse", "TapeMouse", "Автоклик или удержание ЛКМ/ПКМ по интервалу", Category.UTILITY, true));
        utility("streamerMode", "Режим стримера", "Скрывает ваш никнейм и IP сервера в HUD");
        utility("unfocusedFps", "Экономия FPS в фоне", "Снижает FPS при свёрнутом или неактивном окне");
        utility("screenshotMode", "Скриншот-режим", "Мгновенно скрывает весь HUD мода");
    }

    private ModuleRegistry() {}

    /**
     * Keys by the definition's own id, so the id string passed to the helpers is also the lookup
     * key for get, contains, enabled and setEnabled.
     */
    private static void add(ModuleDefinition module) { MODULES.put(module.id(), module); }

    /**
     * The three category helpers differ only in the Category they pass. None of them passes true
     * as the last argument, so a module that needs that flag must go through add directly.
     */
    private static void visual(String id, String name, String description) {
        add(new ModuleDefinition(id, name, description, Category.VISUAL, false));
    }

    private static void hud(String id, String name, String description) {
        add(new ModuleDefinition(id, name, description, Category.HUD, false));
    }

    private static void utility(String id, String name, String description) {
        add(new ModuleDefinition(id, name, description, Category.UTILITY, false));
    }

    /**
     * Copies the current values into a new list and wraps it read-only, so callers get an ordered
     * snapshot they cannot use to change the registry.
     */
    public static List<ModuleDefinition> all() { return Collections.unmodifiableList(new ArrayList<>(MODULES.values())); }
    /**
     * Returns null for an id that was never registered, so callers must check the result before
     * using it.
     */
    public static ModuleDefinition get(String id) { return MODULES.get(id); }
    /**
     * True only for ids added in the static block. enabled and setEnabled also accept other ids,
     * but treat them as off and ignore writes to them.
     */
    public static boolean contains(String id) { return MODULES.containsKey(id); }

    public static boolean isSafeMode() {
        // The JVM property (-Dtallavo.safeMode=true) forces safe mode even when config is
        // missing or has safeMode off. The config cannot switch it back off.
        if (Boolean.getBoolean("tallavo.safeMode")) return true;
        // Without the JVM property, safe mode follows the config, and a missing config counts as
        // safe mode off here. enabled handles a missing config differently: it reports every
        // module as off before this is ever consulted.
        TetraConfig c = TallaVoMod.config();
        return c != null && c.safeMode;
    }

    /**
     * Reports whether a module should act right now, which can differ from the stored flag. The
     * checks below can force false without touching the config, so when safe mode or screenshot
     * mode is turned off again, the stored value takes effect unchanged. Example: with
     * c.screenshotMode true and c.targetHud true, enabled("targetHud") returns false because
     * targetHud is a HUD entry. enabled("screenshotMode") still returns true, because that module
     * is registered as UTILITY.
     */
    public static boolean enabled(String id) {
        TetraConfig c = TallaVoMod.config();
        // With no config loaded, every module reports off, whatever the JVM safe-mode property
        // says.
        if (c == null) return false;
        ModuleDefinition def = MODULES.get(id);
        // Unregistered ids skip both checks and fall through to the switch, where they reach the
        // default and return false.
        if (def != null) {
            // SafeMode only disables risky modules.
            if (def.risk() && isSafeMode()) return false;
            // Screenshot Mode hides all HUD modules.
            if (c.screenshotMode && def.category() == Category.HUD) return false;
        }
        // The switch, not the map, decides which config field backs each id. A registered id
        // without a case here always reads false.
        return switch (id) {
            case "blockOutline" -> c.blockOutline;
            // Some ids map to config fields with different names: worldTint here, and also fog,
            // keystrokes, watermark, moduleList and killStreak. Renaming either side means
            // updating this switch and the one in setEnabled together.
            case "worldTint" -> c.purpleWorldTint;
            case "fog" -> c.purpleFog;
            case "jumpParticles" -> c.jumpParticles;
            case "targetRing" -> c.targetRing;
            case "hitParticles" -> c.hitParticles;
            case "hitColor" -> c.hitColor;
            case "damageNumbers" -> c.damageNumbers;
            case "particlesMultiplier" -> c.particlesMultiplier;
            case "trails" -> c.trails;
            case "hitMarker" -> c.hitMarker;
            case "worldParticles" -> c.worldParticles;
            case "predictions" -> c.predictions;
            case "footstepRipples" -> c.footstepRipples;
            case "smoothHotbar" -> c.smoothHotbar;
            case "inventoryHud" -> c.inventoryHud;
            case "compassHud" -> c.compassHud;
            case "fullbright" -> c.fullbright;
            case "noHurtCam" -> c.noHurtCam;
            case "noFireOverlay" -> c.noFireOverlay;
            case "lowHpVignette" -> c.lowHpVignette;
            case "noPumpkinOverlay" -> c.noPumpkinOverlay;
            case "noVignette" -> c.noVignette;
            case "noCameraBob" -> c.noCameraBob;
            case "clearWater" -> c.clearWater;
            case "mediaHud" -> c.mediaHud;
            case "statsHud" -> c.statsHud;
            case "targetHud" -> c.targetHud;
            case "customCrosshair" -> c.customCrosshair;
            case "keystrokes" -> c.keystrokesHud;
            case "armorHud" -> c.armorHud;
            case "effectsHud" -> c.effectsHud;
            case "infoHud" -> c.infoHud;
            case "heldItemHud" -> c.heldItemHud;
            case "comboCounter" -> c.comboCounter;
            case "hotkeysHud" -> c.hotkeysHud;
            case "cooldownsHud" -> c.cooldownsHud;
            case "itemCounterHud" -> c.itemCounterHud;
            case "sessionHud" -> c.sessionHud;
            case "watermark" -> c.watermarkHud;
            case "moduleList" -> c.moduleListHud;
            case "killStreak" -> c.killStreakHud;
            case "clockHud" -> c.clockHud;
            case "dayHud" -> c.dayHud;
            case "memoryHud" -> c.memoryHud;
            case "playtimeHud" -> c.playtimeHud;
            case "stopwatchHud" -> c.stopwatchHud;
            case "serverHud" -> c.serverHud;
            case "scoreboardTweaks" -> c.scoreboardTweaks;
            case "speedometerHud" -> c.speedometerHud;
            case "autoSprint" -> c.autoSprint;
            case "noAutoJump" -> c.noAutoJump;
            case "hitSound" -> c.hitSound;
            case "durabilityAlert" -> c.durabilityAlert;
            case "deathCoords" -> c.deathCoords;
            case "chatTimestamps" -> c.chatTimestamps;
            case "chatCompact" -> c.chatCompact;
            case "smoothZoom" -> c.smoothZoom;
            case "toggleNotifications" -> c.toggleNotifications;
            case "freeLook" -> c.freeLook;
            case "itemScroller" -> c.itemScroller;
            case "itemSwap" -> c.itemSwap;
            case "commandFix" -> c.commandFix;
            case "pvpSafe" -> c.pvpSafe;
            case "itemHighlighter" -> c.itemHighlighter;
            case "autoRespawn" -> c.autoRespawn;
            case "totemAlert" -> c.totemAlert;
            case "lowShield" -> c.lowShield;
            case "customHand" -> c.customHand;
            case "pvpCrosshair" -> c.pvpCrosshair;
            case "fpsPingHud" -> c.fpsPingHud;
            case "swingAnimations" -> c.swingAnimations;
            case "killEffect" -> c.killEffect;
            case "tapeMouse" -> c.tapeMouse;
            case "streamerMode" -> c.streamerMode;
            case "unfocusedFps" -> c.unfocusedFps;
            case "screenshotMode" -> c.screenshotMode;
            // Covers ids that are unknown and ids that are registered but have no backing field.
            default -> false;
        };
    }

    /**
     * Writes the flag straight into the in-memory config object, and nothing here saves it. No
     * screenshot-mode check is applied, so HUD flags can still be changed while they are hidden.
     */
    public static void setEnabled(String id, boolean value) {
        TetraConfig c = TallaVoMod.config();
        // With no config loaded, the call is ignored without any signal, so a toggle made then is
        // lost rather than queued.
        if (c == null) return;
        // Null for unknown ids. In that case the safe-mode guard below is skipped and the switch
        // default ignores the write.
        ModuleDefinition def = MODULES.get(id);
        // SafeMode hard-blocks enabling risky modules; only risk modules obey SafeMode.
        if (def != null && def.risk() && isSafeMode() && value) return;
        // The guard above only rejects value == true, so in safe mode a call that switches a risky
        // module off still reaches this switch and clears its flag.
        switch (id) {
            case "blockOutline" -> c.blockOutline = value;
            case "worldTint" -> c.purpleWorldTint = value;
            case "fog" -> c.purpleFog = value;
            case "jumpParticles" -> c.jumpParticles = value;
            case "targetRing" -> c.targetRing = value;
            case "hitParticles" -> c.hitParticles = value;
            case "hitColor" -> c.hitColor = value;
            case "damageNumbers" -> c.damageNumbers = value;
            case "particlesMultiplier" -> c.particlesMultiplier = value;
            case "trails" -> c.trails = value;
            case "hitMarker" -> c.hitMarker = value;
            case "worldParticles" -> c.worldParticles = value;
            case "predictions" -> c.predictions = value;
            case "footstepRipples" -> c.footstepRipples = value;
            case "smoothHotbar" -> c.smoothHotbar = value;
            case "inventoryHud" -> c.inventoryHud = value;
            case "compassHud" -> c.compassHud = value;
            case "fullbright" -> c.fullbright = value;
            case "noHurtCam" -> c.noHurtCam = value;
            case "noFireOverlay" -> c.noFireOverlay = value;
            case "lowHpVignette" -> c.lowHpVignette = value;
            case "noPumpkinOverlay" -> c.noPumpkinOverlay = value;
            case "noVignette" -> c.noVignette = value;
            case "noCameraBob" -> c.noCameraBob = value;
            case "clearWater" -> c.clearWater = value;
            case "mediaHud" -> c.mediaHud = value;
            case "statsHud" -> c.statsHud = value;
            case "targetHud" -> c.targetHud = value;
            case "customCrosshair" -> c.customCrosshair = value;
            case "keystrokes" -> c.keystrokesHud = value;
            case "armorHud" -> c.armorHud = value;
            case "effectsHud" -> c.effectsHud = value;
            case "infoHud" -> c.infoHud = value;
            case "heldItemHud" -> c.heldItemHud = value;
            case "comboCounter" -> c.comboCounter = value;
            case "hotkeysHud" -> c.hotkeysHud = value;
            case "cooldownsHud" -> c.cooldownsHud = value;
            case "itemCounterHud" -> c.itemCounterHud = value;
            case "sessionHud" -> c.sessionHud = value;
            case "watermark" -> c.watermarkHud = value;
            case "moduleList" -> c.moduleListHud = value;
            case "killStreak" -> c.killStreakHud = value;
            case "clockHud" -> c.clockHud = value;
            case "dayHud" -> c.dayHud = value;
            case "memoryHud" -> c.memoryHud = value;
            case "playtimeHud" -> c.playtimeHud = value;
            // Records the start time only when the stopwatch goes from off to on. Enabling a
            // stopwatch that is already running keeps its original start. Disabling leaves
            // stopwatchStartedAt at its old value, which the next enable overwrites. Example:
            // enable at time T, enable again at T+5000, and the start stays T.
            case "stopwatchHud" -> {
                // The check reads c.stopwatchHud before the assignment on the next line. Swapping
                // the two lines would make the test always see the new value, so the start time
                // would never be reset.
                if (value && !c.stopwatchHud) c.stopwatchStartedAt = System.currentTimeMillis();
                c.stopwatchHud = value;
            }
            case "serverHud" -> c.serverHud = value;
            case "scoreboardTweaks" -> c.scoreboardTweaks = value;
            case "speedometerHud" -> c.speedometerHud = value;
            case "autoSprint" -> c.autoSprint = value;
            case "noAutoJump" -> c.noAutoJump = value;
            case "hitSound" -> c.hitSound = value;
            case "durabilityAlert" -> c.durabilityAlert = value;
            case "deathCoords" -> c.deathCoords = value;
            case "chatTimestamps" -> c.chatTimestamps = value;
            case "chatCompact" -> c.chatCompact = value;
            case "smoothZoom" -> c.smoothZoom = value;
            case "toggleNotifications" -> c.toggleNotifications = value;
            case "freeLook" -> c.freeLook = value;
            case "itemScroller" -> c.itemScroller = value;
            case "itemSwap" -> c.itemSwap = value;
            case "commandFix" -> c.commandFix = value;
            case "pvpSafe" -> c.pvpSafe = value;
            case "itemHighlighter" -> c.itemHighlighter = value;
            case "autoRespawn" -> c.autoRespawn = value;
            case "totemAlert" -> c.totemAlert = value;
            case "lowShield" -> c.lowShield = value;
            case "customHand" -> c.customHand = value;
            case "pvpCrosshair" -> c.pvpCrosshair = value;
            case "fpsPingHud" -> c.fpsPingHud = value;
            case "swingAnimations" -> c.swingAnimations = value;
            case "killEffect" -> c.killEffect = value;
            case "tapeMouse" -> c.tapeMouse = value;
            case "streamerMode" -> c.streamerMode = value;
            case "unfocusedFps" -> c.unfocusedFps = value;
            case "screenshotMode" -> c.screenshotMode = value;
            // Unknown ids are ignored without error, so a misspelled id produces no feedback.
            default -> {}
        }
    }
}
