/*
 * Opens TanSouActvity from the rl_tansou entry of MainActivity and checks that each radio tab
 * swaps the fragment in container_tansou, with the map page first. Then, for each tab, it starts a
 * fresh screen, selects the tab and clicks that page's own back view, which must finish the
 * activity.
 */
package com.quavavia.fragment;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.quavavia.AppTest;
import com.quavavia.MainActivity;
import com.quavavia.R;
import com.quavavia.tansou.DiTuFragment;
import com.quavavia.tansou.JiaXiangFragment;
import com.quavavia.tansou.TeChanTuFragment;

import org.junit.Test;

public class TanSouActvityTest extends AppTest {

	private static Fragment page(TanSouActvity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container_tansou);
	}

	@Test
	public void tabsSwitchPagesAndEachBackClosesExplore() throws Exception {
		MainActivity m = start(MainActivity.class);
		m.findViewById(R.id.rl_tansou).performClick();
		TanSouActvity a = start(TanSouActvity.class, next(m));
		assertTrue(page(a) instanceof DiTuFragment);
		assertTrue(((RadioButton) a.findViewById(R.id.rb_ditu)).isChecked());
		a.findViewById(R.id.rb_techan).performClick();
		settle();
		assertTrue(page(a) instanceof TeChanTuFragment);
		a.findViewById(R.id.rb_jiaxiang).performClick();
		settle();
		assertTrue(page(a) instanceof JiaXiangFragment);
		a.findViewById(R.id.rb_ditu).performClick();
		settle();
		assertTrue(page(a) instanceof DiTuFragment);

		// Each pair is a tab button and the back view on that tab's page; a fresh activity per
		// pair keeps an earlier finish from carrying over.
		int[][] backs = { { R.id.rb_ditu, R.id.rl_fanhui }, { R.id.rb_techan, R.id.techan_fanhui }, { R.id.rb_jiaxiang, R.id.jiaixang_fanhui } };
		for (int[] b : backs) {
			a = start(TanSouActvity.class);
			a.findViewById(b[0]).performClick();
			settle();
			assertFalse(a.isFinishing());
			a.findViewById(b[1]).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
