package com.game;

import static com.game.GamePlay.click;
import static com.game.GamePlay.counter;
import static com.game.GamePlay.dragChip;
import static com.game.GamePlay.pass;
import static com.game.GamePlay.played;
import static com.game.GamePlay.tapBalloon;
import static com.game.GamePlay.tapNode;
import static com.game.GamePlay.tapWord;
import static com.game.GamePlay.waitFor;
import static com.game.GamePlay.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.zc.szoomclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * How each game judges an answer, and what ans_pattern 2 does with the verdict: a right answer
 * gives the "well done" feedback and moves on, a wrong one "try again" and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAnswerRulesTest {

    @Test
    public void patternTwoMovesOnOnlyAfterTheRightAnswerInEveryGame() {
        GameMainActivity a = GamePlay.open("egtp-0001", 2);

        // make a sentence: the words in tap order must equal the sentence
        Fragment page = GamePlay.page(a);
        tapWord(page, "I");
        tapWord(page, "like");
        tapWord(page, "an");
        click(pass(page));
        waitFor(a, 4000);
        assertTrue(played(page, R.raw.tryagain));
        assertEquals("第1题 /共5题", counter(a));
        tapWord(page, "an"); // falls back into the pool
        tapWord(page, "apples");
        click(pass(page));
        assertTrue(played(page, R.raw.welldone));
        waitFor(a, 4000);
        assertEquals("第2题 /共5题", counter(a));

        // lines: every upper node must be joined to the node its ans_gid names
        page = GamePlay.page(a);
        tapNode(page, "apple");
        click(node(page, 3));
        tapNode(page, "cat");
        tapNode(page, "苹果");
        click(pass(page));
        waitFor(a, 4000);
        assertTrue(played(page, R.raw.tryagain));
        assertEquals("第2题 /共5题", counter(a));
        tapNode(page, "apple");
        click(node(page, 3)); // the same pair again takes the line away
        tapNode(page, "cat");
        tapNode(page, "苹果");
        tapNode(page, "apple");
        tapNode(page, "苹果");
        tapNode(page, "cat");
        click(node(page, 3));
        click(pass(page));
        assertTrue(played(page, R.raw.welldone));
        waitFor(a, 4000);
        assertEquals("第3题 /共5题", counter(a));

        // fill in the blanks: the chips are read line by line, left to right
        page = GamePlay.page(a);
        dragChip(page, "is", 0, 300);
        dragChip(page, "am", 1, 300);
        click(pass(page));
        waitFor(a, 4000);
        assertTrue(played(page, R.raw.tryagain));
        assertEquals("第3题 /共5题", counter(a));
        dragChip(page, "am", 0, 300);
        dragChip(page, "is", 1, 300);
        click(pass(page));
        assertTrue(played(page, R.raw.welldone));
        waitFor(a, 4000);
        assertEquals("第4题 /共5题", counter(a));

        // balloons: the burst balloon's text must be the answer
        page = GamePlay.page(a);
        tapBalloon(page, "香蕉");
        assertTrue(played(page, R.raw.circle_wrong));
        click(pass(page));
        waitFor(a, 1000);
        assertEquals("第4题 /共5题", counter(a));
        tapBalloon(page, "苹果");
        assertTrue(played(page, R.raw.circle_right));
        click(pass(page));
        waitFor(a, 1000);
        assertEquals("第5题 /共5题", counter(a));

        // the last page gives no verdict: a wrong pick is handed in as it is
        page = GamePlay.page(a);
        click(withText(page.getView(), "dog"));
        click(pass(page));
        assertFalse(played(page, R.raw.tryagain));
        com.zc.szoomclass.testsupport.TestSession.idleUntil(
                () -> "提交给老师成功!".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void listeningIsJudgedByThePickedWordAndAnUnknownGameGetsItsOwnPage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        GameMainActivity a = GamePlay.open("egtp-0002", 2);
        assertEquals("第1题 /共2题", counter(a));
        Fragment page = GamePlay.page(a);
        assertTrue(page instanceof ReadGameFragment);

        // the page's sound button plays and pauses the game's audio from the server
        MediaPlayer player = (MediaPlayer) GamePlay.field(page, "mediaPlayer");
        assertEquals(DataSource.toDataSource("http://api.school.example/files/listen_dog.wav"), shadowOf(player).getDataSource());
        click(page.getView().findViewById(R.id.ivSound));
        assertTrue(player.isPlaying());
        click(page.getView().findViewById(R.id.ivSound));
        assertFalse(player.isPlaying());

        click(pass(page)); // nothing picked yet
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());

        click(withText(page.getView(), "duck"));
        click(pass(page));
        assertNotNull(ShadowToast.getLatestToast().getView()); // the right/wrong picture
        assertTrue(played(page, R.raw.tryagain));
        waitFor(a, 4000);
        assertEquals("第1题 /共2题", counter(a));

        click(withText(page.getView(), "dog"));
        click(pass(page));
        assertTrue(played(page, R.raw.welldone));
        waitFor(a, 4000);
        assertEquals("第2题 /共2题", counter(a));
        assertTrue(GamePlay.page(a) instanceof UnknowTypeFragment);
    }

    private static View node(Fragment page, int i) {
        return ((ViewGroup) page.getView().findViewById(R.id.lineOptionView)).getChildAt(i);
    }
}
