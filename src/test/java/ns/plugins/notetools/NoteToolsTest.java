package ns.plugins.notetools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in through the stand-in server, as players and admins would. */
class NoteToolsTest {
    /**
     * Each test gets its own empty folder, so config.yml and data.yml start fresh and no records
     * carry over between tests.
     */
    @TempDir
    File dir;
    private Server server;
    private final Logger pluginLog = Logger.getLogger("NoteTools");
    private final List<String> log = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };

    @BeforeEach
    void captureLog() {
        // Logger.getLogger hands every test the same shared logger, so the handler is added here
        // and removed after each test to keep one test's records out of another's list.
        pluginLog.addHandler(logHandler);
    }

    @AfterEach
    void stop() {
        pluginLog.removeHandler(logHandler);
        server.stop();
    }

    private void start(boolean vault) throws Exception {
        // Creating a Server also points Bukkit's static entry point at it, so Bukkit calls from
        // the plug-in and from these helpers reach this instance.
        server = new Server(dir, vault);
        server.load(getClass().getClassLoader());
    }

    /** Alice, with 500, and Bob, an op, online. */
    private void startWithPlayers() throws Exception {
        start(true);
        // Only Bob is an op and so passes the admin checks; Alice's 500 covers the 100 fee five
        // times.
        in("join Alice", "join Bob op", "money Alice 500");
    }

    private void in(String... lines) throws InterruptedException {
        for (String line : lines) server.input(line);
    }

    private String lastMessage(String name) {
        List<String> messages = server.player(name).messages;
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private double balance(String name) {
        // Read through Bukkit.getOfflinePlayer so it also works for a player who has left, as in
        // the refund test.
        return server.economy.getBalance(Bukkit.getOfflinePlayer(name));
    }

    private Inventory menu(String name) {
        return server.player(name).getOpenInventory().getTopInventory();
    }

    private List<String> names(Inventory menu) {
        List<String> names = new ArrayList<>();
        // Reads slots 0 to 44 only, above the navigation row 45 to 53, skipping empty ones.
        for (int i = 0; i < 45; i++) if (menu.getItem(i) != null) names.add(menu.getItem(i).getItemMeta().getDisplayName());
        return names;
    }

    private Application record(String content) {
        // Matches by content, not id, and gives null when no such application exists, which is how
        // a refused one shows.
        return NoteTools.getInstance().getDataManager().listAll().stream()
                .filter(a -> a.getContent().equals(content)).findFirst().orElse(null);
    }

    /** Alice files an application through the main menu and chat. */
    private Application apply(String text) throws InterruptedException {
        // Slot 21 of the main menu starts the application; Alice's next chat line becomes its
        // content.
        in("cmd Alice notetools open", "click Alice 21", "chat Alice " + text);
        return record(text);
    }

    /** The admin picks the application out of the pending list. */
    private void select(String admin, Application a) throws InterruptedException {
        in("cmd " + admin + " notetools admin", "click " + admin + " 22");
        // The index in names equals the menu slot only while pending items fill slots from 0
        // without gaps.
        int slot = names(menu(admin)).indexOf(a.getId());
        if (slot < 0) fail(a.getId() + " is not pending");
        in("click " + admin + " " + slot);
    }

    /** Three applications of Alice's: one pending, one done and one rejected by Bob. */
    private void ongoingDoneRejected() throws InterruptedException {
        // The first stays pending with no handler; each of the other two is selected by Bob right
        // after filing and settled, so he handles two.
        apply("ongoing");
        select("Bob", apply("done"));
        in("cmd Bob notetools done");
        select("Bob", apply("rejected"));
        in("cmd Bob notetools reject");
    }

    @Test
    void startsAndReadsRecordsBackAfterRestart() throws Exception {
        startWithPlayers();
        assertTrue(new File(dir, "plugins/NoteTools/config.yml").exists());
        assertTrue(new File(dir, "plugins/NoteTools/data.yml").exists());
        assertTrue(log.contains("NoteTools v1.0.0 正在启动..."));
        assertFalse(log.stream().anyMatch(l -> l.contains("Vault")));
        Application before = apply("keep me");
        // Selecting records Bob as handler, so both the applicant and the handler fields get
        // checked after the reload from the same folder.
        select("Bob", before);
        server.stop();

        start(true);
        Application after = NoteTools.getInstance().getDataManager().get(before.getId());
        assertEquals("keep me", after.getContent());
        assertEquals("Alice", after.getPlayerName());
        assertEquals(Server.offlineId("Alice"), after.getPlayer());
        assertEquals("Bob", after.getHandlerName());
        assertEquals(Server.offlineId("Bob"), after.getHandler());
        assertEquals(Application.Status.ONGOING, after.getStatus());
        // The 100 charged at filing is stored with the record.
        assertEquals(100.0, after.getFee());
    }

    @Test
    void usageLineAndConsoleRefused() throws Exception {
        startWithPlayers();
        in("cmd console notetools open", "cmd Alice notetools");
        assertEquals(List.of("仅玩家可用。"), server.consoleMessages);
        assertEquals("使用: /notetools open|admin|lookup", lastMessage("Alice"));
    }

    @Test
    void mainMenuKeepsItsItemsAndExits() throws Exception {
        startWithPlayers();
        in("cmd Alice notetools open", "click Alice 45");
        Inventory menu = menu("Alice");
        assertEquals("NoteTools", server.player("Alice").getOpenInventory().getTitle());
        assertEquals(Material.LIGHT_BLUE_CONCRETE, menu.getItem(21).getType());
        assertEquals(Material.WHITE_CONCRETE, menu.getItem(23).getType());
        for (int i = 45; i <= 52; i++) assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(i).getType());
        assertEquals(Material.BARRIER, menu.getItem(53).getType());
        in("click Alice 53");
        assertNull(server.player("Alice").getOpenInventory());
    }

    @Test
    void submitCutsToSixtyFourKeepsChatPrivateAndCharges() throws Exception {
        startWithPlayers();
        in("cmd Alice notetools open", "click Alice 21");
        assertTrue(lastMessage("Alice").endsWith("手续费: 100.0"));
        // 67 characters, 60 a then bcdefgh; the record keeps the first 64, ending in bcde.
        String text = "a".repeat(60) + "bcdefgh";
        in("chat Alice " + text);

        Application a = record("a".repeat(60) + "bcde");
        assertEquals(Application.Status.ONGOING, a.getStatus());
        assertEquals(400.0, balance("Alice"));
        assertTrue(server.player("Alice").messages.contains("申请已成功创建"));
        assertEquals("我的申请", server.player("Alice").getOpenInventory().getTitle());
        assertTrue(lastMessage("Bob").contains("Alice 已创建申请 (ID: " + a.getId() + ")"));
        // Bob gets the notice, but the application text is never broadcast as Alice's chat.
        assertFalse(server.player("Bob").messages.stream().anyMatch(m -> m.startsWith("<Alice>")));

        in("chat Alice hello");
        assertEquals("<Alice> hello", lastMessage("Bob"));
        assertEquals(1, NoteTools.getInstance().getDataManager().listAll().size());

        // Two messages before the main thread runs: only the first becomes an application.
        in("click Alice 45", "click Alice 21");
        // 45 then 21 returns to the main menu and starts anew; onChat is then called directly so
        // no queued task runs between the two messages.
        ChatListener chat = NoteTools.getInstance().getChatListener();
        chat.onChat(new AsyncPlayerChatEvent(server.player("Alice"), "first"));
        chat.onChat(new AsyncPlayerChatEvent(server.player("Alice"), "second"));
        // With no amount, money changes no balance but, like any input line, runs the queued
        // main-thread tasks, so only then is one more fee of 100 taken.
        in("money Alice");
        assertEquals(2, NoteTools.getInstance().getDataManager().listAll().size());
        assertEquals(300.0, balance("Alice"));
    }

    @Test
    void notEnoughMoneyRefusesAndEndsWaiting() throws Exception {
        startWithPlayers();
        in("money Alice 99");
        assertNull(apply("too poor"));
        assertTrue(server.player("Alice").messages.stream().anyMatch(m -> m.startsWith("余额不足")));
        assertEquals(99.0, balance("Alice"));
        in("chat Alice hello");
        // The refusal also ended the wait for an application, so this line is ordinary chat.
        assertEquals("<Alice> hello", lastMessage("Bob"));
    }

    @Test
    void withoutEconomyTheApplicationIsStillCreated() throws Exception {
        // No Vault means no economy service is registered; filing and settling must still work.
        start(false);
        in("join Alice");
        assertTrue(log.contains("Vault/Economy not found. Economy features will be disabled."));
        assertEquals(Application.Status.ONGOING, apply("free").getStatus());
        in("join Bob op");
        select("Bob", record("free"));
        in("cmd Bob notetools done");
        assertEquals(Application.Status.DONE, record("free").getStatus());
    }

    @Test
    void ownApplicationsShowStatusAndHandler() throws Exception {
        startWithPlayers();
        ongoingDoneRejected();
        in("cmd Alice notetools open", "click Alice 23");
        Inventory menu = menu("Alice");
        List<Material> types = new ArrayList<>();
        List<String> lore = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Slot order is not asserted, so the three items' types and lore are pooled and
            // checked with containsAll.
            types.add(menu.getItem(i).getType());
            lore.addAll(menu.getItem(i).getItemMeta().getLore());
        }
        assertTrue(types.containsAll(List.of(Material.LIGHT_BLUE_CONCRETE, Material.LIME_CONCRETE, Material.RED_CONCRETE)));
        assertTrue(lore.containsAll(List.of("内容: done", "状态: REJECT", "处理人: Bob")));
        in("click Alice 45");
        assertEquals("NoteTools", server.player("Alice").getOpenInventory().getTitle());
    }

    @Test
    void adminPanelOnlyForAdmins() throws Exception {
        startWithPlayers();
        in("cmd Alice notetools admin", "cmd Bob notetools admin");
        assertEquals("你没有管理员权限", lastMessage("Alice"));
        assertNull(server.player("Alice").getOpenInventory());
        // The first two characters of each name are dropped before comparing; the names come in
        // slot order, 20, 22, 24.
        assertEquals(List.of("已处理的申请", "待处理申请", "我处理的申请"),
                names(menu("Bob")).stream().map(n -> n.substring(2)).toList());
    }

    @Test
    void pendingListSelectsForTheAdmin() throws Exception {
        startWithPlayers();
        ongoingDoneRejected();
        in("cmd Bob notetools admin", "click Bob 22");
        assertEquals(List.of(record("ongoing").getId()), names(menu("Bob")));
        in("click Bob 0");
        assertNull(server.player("Bob").getOpenInventory());
        assertTrue(lastMessage("Bob").startsWith("已选中申请 " + record("ongoing").getId()));
        // Selecting alone already records Bob as handler and stores the id as his selection, keyed
        // by his UUID.
        assertEquals("Bob", record("ongoing").getHandlerName());
        assertEquals(record("ongoing").getId(), NoteTools.getInstance().getCommandHandler().getSelected(Server.offlineId("Bob")));
    }

    @Test
    void donePaysTheStoredFeeOnce() throws Exception {
        startWithPlayers();
        select("Bob", apply("pay me"));
        // The fee is set to 5 after filing, yet Bob is paid the 100 stored on the record.
        NoteTools.getInstance().getConfig().set("fee", 5.0);
        in("cmd Bob notetools done");
        assertEquals(Application.Status.DONE, record("pay me").getStatus());
        assertEquals(100.0, balance("Bob"));
        // A second done or reject is refused and moves no money: Bob stays at 100, Alice at 400.
        in("cmd Bob notetools done", "cmd Bob notetools reject");
        assertEquals("该申请已处理", lastMessage("Bob"));
        assertEquals(100.0, balance("Bob"));
        assertEquals(400.0, balance("Alice"));
    }

    @Test
    void rejectRefundsAnOfflineApplicant() throws Exception {
        startWithPlayers();
        select("Bob", apply("vague"));
        // Alice leaves first, so the refund goes to an offline player; the server splits input on
        // runs of spaces, so the reason arrives as too and vague.
        in("leave Alice", "cmd Bob notetools reject too   vague");
        assertEquals("已驳回: too vague", lastMessage("Bob"));
        assertEquals(Application.Status.REJECT, record("vague").getStatus());
        // The 100 fee is refunded, 400 back to 500, and Bob is paid nothing.
        assertEquals(500.0, balance("Alice"));
        assertEquals(0.0, balance("Bob"));
    }

    @Test
    void cancelOnlyClearsTheHandler() throws Exception {
        startWithPlayers();
        select("Bob", apply("later"));
        in("cmd Bob notetools cancel");
        Application a = record("later");
        // Cancel returns the application to pending with no handler and keeps the fee: Alice stays
        // at 400.
        assertEquals(Application.Status.ONGOING, a.getStatus());
        assertNull(a.getHandler());
        assertNull(a.getHandlerName());
        assertEquals(400.0, balance("Alice"));
    }

    @Test
    void settlingNeedsPermissionSelectionAndRecord() throws Exception {
        startWithPlayers();
        for (String sub : List.of("done", "cancel", "reject", "lookup Bob")) {
            in("cmd Alice notetools " + sub);
            assertEquals("你没有权限", lastMessage("Alice"));
        }
        in("cmd Bob notetools done");
        assertEquals("你未选中任何申请", lastMessage("Bob"));
        // Selects an id no record has, straight through the command handler, as no menu item would
        // offer one.
        NoteTools.getInstance().getCommandHandler().selectForAdmin(server.player("Bob"), "no-such-id");
        in("cmd Bob notetools reject");
        assertEquals("申请不存在", lastMessage("Bob"));
    }

    @Test
    void processedAndMineLists() throws Exception {
        startWithPlayers();
        ongoingDoneRejected();
        // Carol, a second op, sees both settled applications in the processed list; sorting makes
        // the check ignore menu order.
        in("join Carol op", "cmd Carol notetools admin", "click Carol 20");
        assertEquals(List.of(record("done").getId(), record("rejected").getId()).stream().sorted().toList(),
                names(menu("Carol")).stream().sorted().toList());
        in("click Carol 45", "click Carol 24");
        // Carol handled nothing, so her own list is empty, while Bob's holds his two.
        assertEquals(List.of(), names(menu("Carol")));
        in("click Carol 45", "cmd Bob notetools admin", "click Bob 24");
        assertEquals(2, names(menu("Bob")).size());
        in("click Bob 45");
        assertEquals("NoteTools - Admin", server.player("Bob").getOpenInventory().getTitle());
    }

    @Test
    void lookupCountsPerStatus() throws Exception {
        startWithPlayers();
        ongoingDoneRejected();
        // Lookup works for an offline player and counts one of each status from the setup.
        in("leave Alice", "cmd Bob notetools lookup Alice");
        assertEquals("玩家 Alice 的申请: 未处理=1 已完成=1 已驳回=1", lastMessage("Bob"));
        in("cmd Bob notetools lookup");
        assertEquals("用法: /notetools lookup <玩家名>", lastMessage("Bob"));
    }

    @Test
    void joiningAdminToldOfPendingOnly() throws Exception {
        startWithPlayers();
        assertNull(lastMessage("Bob"));
        apply("waiting");
        in("join Carol op", "join Dave");
        // With one pending, the joining op gets exactly one notice and non-op Dave none.
        assertEquals(List.of("你有 1 条未处理的玩家申请！"), server.player("Carol").messages);
        assertNull(lastMessage("Dave"));
    }
}
