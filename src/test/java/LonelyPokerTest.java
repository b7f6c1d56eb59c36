/*
 * JUnit tests that open LonelyPoker inside AppletHost, drive it with mouse and action events, and
 * check its fields and the pixels of its drawing buffer. start() builds the host with a
 * getAudioClip override that logs each load and each clip call into clipCalls. mouse, click and
 * press hand events to components on the AWT event thread and wait for them to finish. rig
 * overwrites deck cards so the next draw is known, and winHand, loseHand and playToGameOver build
 * whole games from it. Each test owns applet, host and server, and closeAll tears them down
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives LonelyPoker in the applet host stand-in (stubs/AppletHost) as a page starts it. */
public class LonelyPokerTest {
    /**
     * The folder LonelyPoker was loaded from. It serves as the page's codebase so image/ resources
     * resolve under it, and startWithServer turns it into a Path, so it must be a file URL of a
     * folder.
     */
    static final URL CODEBASE = LonelyPoker.class.getProtectionDomain().getCodeSource().getLocation();
    /**
     * pixel() masks off alpha, so these are plain 24-bit RGB values compared against its result.
     */
    static final int WHITE = 0xFFFFFF, RED = 0xFF0000, TITLE = 0x4060A0, START = 0xFF00FF,
            SOUND_ON = 0xFFFF00, SOUND_OFF = 0x400000, COIN = 0xFFC000, GAME_OVER = 0x202020;

    LonelyPoker applet;
    AppletHost host;
    HttpServer server;
    final List<String> clipCalls = new ArrayList<>();

    @BeforeClass
    public static void noAnimationDelay() {
        // speed is static, so one assignment covers every test. The tests read state immediately
        // after each click.
        LonelyPoker.speed = 0;
    }

    @After
    public void closeAll() throws Exception {
        // Some tests already call closeHost, which disposes the frame, and a disposed frame is no
        // longer displayable. The check keeps stop() and destroy() from running twice.
        if (host != null && host.isDisplayable()) closeHost();
        // Only startWithServer sets server. stop(0) does not wait for open exchanges.
        if (server != null) server.stop(0);
    }

    /**
     * Closes the page while the applet's threads only sleep: stop() kills them with Thread.stop(),
     * which on this JDK can leave the AWT lock held when it lands inside a draw.
     */
    void closeHost() throws Exception {
        // Order matters here: set the state, give the threads 200 ms, and only then let close()
        // run stop(), destroy() and dispose().
        applet.state = -1;
        Thread.sleep(200);
        host.close();
    }

    /** Opens the host on the applet, recording each call to the audio clips it hands out. */
    void start(URL codebase, String... params) {
        applet = new LonelyPoker();
        // Anonymous subclass, so every clip the applet asks for passes through the logging proxy
        // below while the host does the real loading.
        host = new AppletHost(applet, codebase, params) {
            public AudioClip getAudioClip(URL url) {
                AudioClip clip = super.getAudioClip(url);
                clipCalls.add("load " + url);
                // The last path segment: ".../image/pet.au" gives "pet.au".
                String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                return (AudioClip) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioClip.class},
                        (proxy, method, args) -> {
                            clipCalls.add(name + " " + method.getName());
                            // Every AudioClip method is forwarded unchanged to the real clip after
                            // it is logged. args is null for no-argument calls like loop(), which
                            // Method.invoke accepts.
                            return method.invoke(clip, args);
                        });
            }
        };
        // Shows the frame, then runs init() and start() on the test thread.
        host.start();
    }

    void mouse(int id, int x, int y) throws Exception {
        // invokeAndWait returns only after the applet has handled the event, so the assertions
        // that follow see its effects. The event has time 0, no modifiers and a click count of 1.
        EventQueue.invokeAndWait(() -> applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false)));
    }

    void click(Rectangle r) throws Exception {
        // Only a release is sent, at the rectangle's centre; a rect at (100,200) sized 60x20 is
        // hit at (130,210). Every test relies on the applet acting on the release alone.
        mouse(MouseEvent.MOUSE_RELEASED, r.x + r.width / 2, r.y + r.height / 2);
    }

    void press(Button button) throws Exception {
        // The button's label goes in as the action command.
        EventQueue.invokeAndWait(() -> button.dispatchEvent(
                new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
    }

    int pixel(Image image, int x, int y) {
        // Assumes the image is a BufferedImage. The mask drops alpha so the result matches the
        // 24-bit constants.
        return ((BufferedImage) image).getRGB(x, y) & 0xFFFFFF;
    }

    int pixel(Rectangle r) {
        // Reads the centre of a rectangle in the applet's back buffer buf.
        return pixel(applet.buf, r.x + r.width / 2, r.y + r.height / 2);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, which is about five seconds. It then asserts once
        // more, so a condition that never holds fails instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Puts these numbers into the deck from index from on, with suits that make no flush. */
    void rig(int from, int... numbers) {
        for (int i = 0; i < numbers.length; i++) {
            // Suits follow the deck index mod 4. Five consecutive slots therefore hold all four
            // suits with one repeat and can never be a flush; indices 5..9 get suits 1,2,3,0,1.
            // The Card objects are changed in place, so any dealt card that is the same object
            // changes too.
            applet.all_cards[from + i].suit = (from + i) % 4;
            applet.all_cards[from + i].number = numbers[i];
        }
    }

    /** Exchanges all five cards for two pair (2 points) and waits at the double-or-bank choice. */
    void winHand() throws Exception {
        // Right after a deal top_card is 5. With no card kept, the exchange draws slots 5..9: aces
        // and kings make two pair, which judge scores as 2.
        rig(5, 14, 14, 13, 13, 5);
        click(applet.ok_rect);
        // State 1 is the double-or-bank choice.
        assertEquals(1, applet.state);
    }

    /** Exchanges all five cards for nothing and presses OK. */
    void loseHand() throws Exception {
        // 2,4,6,8,J gives no pair and no straight, and rig's suits rule out a flush. The first
        // click exchanges all five cards; the second OK deals the next hand, and each losing hand
        // lowers step by one.
        rig(5, 2, 4, 6, 8, 11);
        click(applet.ok_rect);
        click(applet.ok_rect);
    }

    /** Opens the page with ranking=on and its codebase at the score server; returns the records file. */
    Path startWithServer() throws Exception {
        // Only the folder is created. The server creates records.txt on its first POST, so a test
        // can check that nothing was posted.
        Path records = Files.createTempDirectory("ranking").resolve("records.txt");
        // Port 0 lets the system pick a free port, read back through getAddress().
        server = RankingServer.start(0, Path.of(CODEBASE.toURI()), records);
        // The page's codebase is the server root, so resources and the score POST both go to this
        // server.
        start(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "ranking=on");
        return records;
    }

    /** From Start or Reset, banks one two pair and loses all the coins: game over with 2 points. */
    void playToGameOver(Rectangle button) throws Exception {
        click(button);
        winHand();
        click(applet.no_rect);
        click(applet.ok_rect);
        // A lost hand costs one coin: step falls from 12 to 0 over these twelve, and the won hand
        // costs none.
        for (int i = 0; i < 12; i++) loseHand();
    }

    @Test
    public void titleScreenShowsTitleButtonsAndFooter() throws Exception {
        start(CODEBASE);
        // State 5 is the title screen.
        assertEquals(5, applet.state);
        assertEquals(TITLE, pixel(applet.buf, 155, 100));
        assertEquals(START, pixel(applet.start_rect));
        assertEquals(SOUND_OFF, pixel(applet.sound_rect));
        // The footer is drawn by a separate thread, so the test polls instead of asserting at
        // once.
        waitFor(() -> pixel(applet.buf, 200, 348) == WHITE);  // the HomePage underline
    }

    @Test
    public void homePageClickAsksHostToShowIt() throws Exception {
        start(CODEBASE);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // AppletHost.showDocument prints its request instead of opening a page, so stdout is
        // captured. The finally block puts it back even if dispatch fails.
        System.setOut(new PrintStream(printed, true));
        try {
            mouse(MouseEvent.MOUSE_MOVED, 200, 340);
            mouse(MouseEvent.MOUSE_RELEASED, 200, 340);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("showDocument http://www.homepage.example/ _blank"));
    }

    @Test
    public void soundToggleThenStartLoopsBackgroundClip() throws Exception {
        start(CODEBASE);
        click(applet.sound_rect);
        assertEquals(SOUND_ON, pixel(applet.sound_rect));
        // A second click turns sound off again, and a third leaves it on before Start.
        click(applet.sound_rect);
        assertFalse(applet.soundflag);
        assertEquals(SOUND_OFF, pixel(applet.sound_rect));
        click(applet.sound_rect);
        click(applet.start_rect);
        assertTrue(clipCalls.contains("pet.au loop"));
        for (String clip : new String[] {"pet.au", "ok.au", "gashan.au"}) {
            URL url = new URL(CODEBASE, "image/" + clip);
            assertTrue(clipCalls.contains("load " + url));
            // Opening each clip URL checks that the resource really exists under the codebase.
            url.openStream().close();
        }
    }

    @Test
    public void startDealsFiveFromShuffledDeck() throws Exception {
        start(CODEBASE);
        click(applet.start_rect);
        assertEquals(0, applet.state);
        assertEquals(12, applet.step);
        assertEquals(0, applet.score);
        assertEquals(5, applet.top_card);
        Set<Integer> deck = new HashSet<>();
        int inPlace = 0, jokers = 0;
        // Unshuffled, index i would hold suit i/13 and number i%13+2; index 14, for example, would
        // be suit 1, number 3. Fewer than 40 cards in those places counts as shuffled. The key
        // suit*100+number must be unique across all 53 cards.
        for (int i = 0; i < 53; i++) {
            Card c = applet.all_cards[i];
            deck.add(c.suit * 100 + c.number);
            if (c.number == 15) jokers++;
            else if (c.suit == i / 13 && c.number == i % 13 + 2) inPlace++;
            if (i < 5) assertSame(c, applet.cards[i]);
        }
        assertEquals(53, deck.size());
        assertEquals(1, jokers);
        assertTrue(inPlace < 40);
        // Twelve coin icons, 18 px apart, starting 8 px past left_margin.
        for (int i = 0; i < 12; i++) assertEquals(COIN, pixel(applet.buf, applet.left_margin + i * 18 + 8, 18));
    }

    @Test
    public void keptCardsStayAndOthersAreExchangedAndNamed() throws Exception {
        start(CODEBASE, "label=x", "background=008080", "foreground=000000");
        click(applet.start_rect);
        // The dealt cards are the same objects as deck slots 0..4, so rigging slot 0 onward
        // rewrites the hand on the table.
        rig(0, 14, 14, 3, 7, 9);
        Rectangle first = applet.card_rect[0], second = applet.card_rect[1];
        click(first);
        click(second);
        assertEquals(RED, pixel(applet.buf, first.x, first.y + 40));
        // The third click on the second card marks it kept again, so only cards 2..4 are exchanged
        // and they take deck slots 5..7.
        click(second);
        assertFalse(applet.cards[1].remain);
        assertEquals(0x008080, pixel(applet.buf, second.x, second.y + 40));
        click(second);
        rig(5, 13, 13, 5);
        click(applet.ok_rect);
        assertSame(applet.all_cards[0], applet.cards[0]);
        assertSame(applet.all_cards[1], applet.cards[1]);
        assertSame(applet.all_cards[5], applet.cards[2]);
        assertSame(applet.all_cards[7], applet.cards[4]);
        assertEquals(2, applet.yaku);
        // The hand name for a value of 2.
        assertEquals("２ペア", applet.yakumei);
        assertEquals(1, applet.state);
        assertEquals(12, applet.step);
    }

    @Test
    public void rightGuessDoublesAndNoBanksOntoScoreBoard() throws Exception {
        start(CODEBASE);
        click(applet.start_rect);
        winHand();
        click(applet.yes_rect);
        assertEquals(2, applet.state);
        // After the exchange top_card is 10. The shown card is 5 and the next is 9, so guessing
        // high is right and doubles the points from 2 to 4.
        rig(10, 5, 9);
        click(applet.hi_rect);
        assertEquals(4, applet.point);
        assertEquals(1, applet.state);
        click(applet.no_rect);
        assertEquals(4, applet.score);
        assertEquals(3, applet.state);
        // Waits for the counter thread before reading the score board.
        waitFor(() -> applet.counter.start_s == 5);
        assertEquals(0xFF6400, pixel(applet.board, applet.score_field.width - 40, 10));  // digit 4
    }

    @Test
    public void highLowTieKeepsWrongLosesElevenRightAddBonus() throws Exception {
        start(CODEBASE);
        click(applet.start_rect);
        winHand();
        click(applet.yes_rect);
        // A 7 against a 7 is a tie and keeps the 2 points. The next guess, 7 then 3 on high, is
        // wrong: the points drop to 0 and state 3 ends the round with nothing banked.
        rig(10, 7, 7, 3);
        click(applet.hi_rect);
        assertEquals(2, applet.point);
        assertEquals(1, applet.state);
        click(applet.yes_rect);
        click(applet.hi_rect);
        assertEquals(0, applet.point);
        assertEquals(3, applet.state);
        assertEquals(0, applet.score);

        click(applet.ok_rect);
        winHand();
        // Ascending cards make all eleven high guesses right. 2 doubled eleven times is 4096, the
        // 500 bonus is added, and the round ends banked in state 3.
        rig(10, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        for (int guess = 0; guess < 11; guess++) {
            assertEquals(1, applet.state);
            click(applet.yes_rect);
            click(applet.hi_rect);
        }
        assertEquals(2 * 2048 + 500, applet.score);
        assertEquals(3, applet.state);
    }

    @Test
    public void okDealsNextHandUntilCoinsRunOutThenGameOver() throws Exception {
        start(CODEBASE);
        click(applet.start_rect);
        winHand();
        click(applet.no_rect);
        click(applet.ok_rect);
        assertEquals(0, applet.state);
        assertEquals(5, applet.top_card);
        loseHand();
        assertEquals(11, applet.step);
        assertFalse(COIN == pixel(applet.buf, applet.left_margin + 11 * 18 + 8, 18));
        for (int i = 0; i < 11; i++) loseHand();
        assertEquals(0, applet.step);
        assertEquals(GAME_OVER, pixel(applet.buf, (310 - 127) / 2 + 5, applet.card_field.y + 15));
        // Without ranking=on, the score dialog is never shown.
        assertFalse(applet.score_dialog.isShowing());  // no ranking=on on this page
    }

    @Test
    public void resetStartsNewGameMidGame() throws Exception {
        start(CODEBASE);
        click(applet.start_rect);
        winHand();
        click(applet.no_rect);
        assertEquals(2, applet.score);
        click(applet.reset_rect);
        assertEquals(0, applet.score);
        assertEquals(12, applet.step);
        assertEquals(0, applet.state);
        assertEquals(5, applet.top_card);
    }

    @Test
    public void pageColoursOrDefaultsWhenAParamIsMissing() throws Exception {
        start(CODEBASE, "label=x", "background=112233", "foreground=445566");
        assertEquals(new Color(0x112233), applet.getBackground());
        assertEquals(new Color(0x445566), applet.getForeground());
        assertEquals(0x112233, pixel(applet.buf, 5, 250));
        closeHost();
        // Without a label param, the colour params are ignored and the defaults apply.
        start(CODEBASE, "background=112233", "foreground=445566");
        assertEquals(new Color(0xC0C0C0), applet.getBackground());
        assertEquals(Color.black, applet.getForeground());
    }

    @Test
    public void closingPageStopsSoundThreadsAndDialog() throws Exception {
        start(CODEBASE, "ranking=on");
        click(applet.sound_rect);
        click(applet.start_rect);
        Thread.sleep(200);
        // Stopping and restarting mid-game stands in for leaving the page and coming back. The
        // sleep lets the threads start first.
        applet.stop();  // the page is left mid-game and shown again
        applet.start();
        // Clearing the log makes the later "pet.au stop" come from closing the page, not from the
        // restart.
        clipCalls.clear();
        playToGameOver(applet.reset_rect);
        ScoreDialog dialog = applet.score_dialog;
        Thread footer = applet.thread, counter = applet.counter;
        assertTrue(dialog.isShowing());
        closeHost();
        assertTrue(clipCalls.contains("pet.au stop"));
        footer.join(2000);
        counter.join(2000);
        assertFalse(footer.isAlive());
        assertFalse(counter.isAlive());
        assertFalse(dialog.isDisplayable());
        assertNull(applet.score_dialog);
    }

    @Test
    public void scoreIsRegisteredAtServerAndNameRemembered() throws Exception {
        Path records = startWithServer();
        playToGameOver(applet.start_rect);
        ScoreDialog dialog = applet.score_dialog;
        assertEquals("2てん", dialog.pointLabel.getText());
        dialog.namefield.setText("たろう");
        dialog.commentfield.setText("またね～＆");
        press(dialog.saveOkButton);
        // The server writes the comment's wave dash as the other wave-dash character, the form it
        // takes once the Shift_JIS body is decoded.
        assertEquals("2\tたろう\tまたね〜＆\n", Files.readString(records, StandardCharsets.UTF_8));
        assertFalse(dialog.isShowing());

        // The second game reuses the same dialog. The saved name is shown, and the name field
        // stays hidden until change is pressed.
        playToGameOver(applet.reset_rect);
        assertTrue(dialog.isShowing());
        assertEquals("たろう", dialog.nameLabel.getText());
        assertFalse(dialog.namefield.isVisible());
        press(dialog.changeButton);
        assertTrue(dialog.namefield.isVisible());
        press(dialog.saveCancelButton);
        assertFalse(dialog.isShowing());
        // Cancel posts nothing, so the file still holds one line.
        assertEquals(1, Files.readAllLines(records, StandardCharsets.UTF_8).size());
    }

    @Test
    public void badInputIsRejectedWithItsMessageAndNotPosted() throws Exception {
        Path records = startWithServer();
        playToGameOver(applet.start_rect);
        ScoreDialog dialog = applet.score_dialog;
        // Each row holds a name, a comment and the message expected: an empty name, a half-width
        // ampersand, a leading space, a 16-character name and a 31-character comment.
        String[][] cases = {
            {"", "", "名前を入力してください。"},
            {"a&b", "", "名前に「＆」は使えません。"},
            {" taro", "", "名前の前に空白が入っています。"},
            {"1234567890123456", "", "名前が長すぎます。"},
            {"taro", "0123456789012345678901234567890", "ひとことが長すぎます。"},
        };
        for (String[] c : cases) {
            dialog.namefield.setText(c[0]);
            dialog.commentfield.setText(c[1]);
            press(dialog.saveOkButton);
            assertEquals(c[2], dialog.saveLabel0.getText());
        }
        assertTrue(dialog.isShowing());
        assertFalse(Files.exists(records));
    }

    @Test
    public void failedConnectionShowsErrorAndKeepsDialog() throws Exception {
        int port;
        // Takes a free port and closes it again, so connecting to it is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start(new URL("http://127.0.0.1:" + port + "/"), "ranking=on");
        playToGameOver(applet.start_rect);
        ScoreDialog dialog = applet.score_dialog;
        dialog.namefield.setText("taro");
        press(dialog.saveOkButton);
        assertEquals("データが書き込めません。", dialog.saveLabel0.getText());
        assertEquals("ネットワークへの接続を確認してください。", dialog.saveLabel1.getText());
        assertTrue(dialog.isShowing());
        // The dialog stays open with OK enabled, so the player can try again.
        assertTrue(dialog.saveOkButton.isEnabled());
    }

    /** Hand values from judge: each card is suit * 100 + number, 14 the ace and 15 the joker. */
    @Test
    public void judgeValuesHands() {
        // The last column is the expected value of yaku. For example, 3,4,6,7 plus the joker fills
        // the single gap and scores as a straight, 10.
        int[][] hands = {
            {2, 102, 5, 207, 309, 0},          // pair
            {2, 102, 5, 207, 15, 4},           // pair and joker: three of a kind
            {2, 102, 5, 205, 309, 2},          // two pair
            {2, 102, 5, 205, 15, 100},         // two pair and joker: full house
            {2, 102, 202, 5, 309, 4},          // three of a kind
            {2, 102, 202, 5, 15, 500},         // three and joker: four of a kind
            {2, 102, 202, 5, 105, 100},        // full house
            {2, 102, 202, 302, 5, 500},        // four of a kind
            {2, 102, 202, 302, 15, 200000},    // four and joker: five of a kind
            {3, 104, 205, 306, 7, 10},         // straight
            {14, 102, 203, 304, 5, 10},        // A-2-3-4-5
            {3, 104, 206, 307, 15, 10},        // the joker fills one gap
            {3, 104, 207, 308, 15, 0},         // but not two
            {10, 111, 212, 313, 14, 1000},     // royal straight
            {10, 111, 212, 313, 15, 10},       // with the joker only a straight
            {2, 5, 7, 9, 12, 50},              // flush
            {3, 4, 5, 6, 7, 5000},             // straight flush
            {10, 11, 12, 13, 14, 500000},      // royal straight flush
            {2, 104, 206, 308, 11, 0},         // nothing
        };
        // A fresh applet that is never started: judge reads only cards.
        LonelyPoker poker = new LonelyPoker();
        for (int[] hand : hands) {
            for (int i = 0; i < 5; i++) {
                poker.cards[i] = new Card();
                // 309 splits into suit 3, number 9. A bare 15 becomes suit 0, number 15, the
                // joker.
                poker.cards[i].suit = hand[i] / 100;
                poker.cards[i].number = hand[i] % 100;
            }
            poker.judge();
            // The hand is the failure message, so a wrong value names the row that failed.
            assertEquals(Arrays.toString(hand), hand[5], poker.yaku);
        }
    }
}
