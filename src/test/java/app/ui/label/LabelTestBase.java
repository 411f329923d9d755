/*
 * Shared set-up for the label tests: before each test a fresh KonyMain activity gets a vertical
 * LinearLayout as its content view. After each test the static KonyMain and AccessibilityConfig
 * flags go back to false, so one test's settings don't leak into the next. Static helpers build
 * LuaTables by key or as lists, create a positional label, add a view and run the main looper,
 * find the KonyLabel inside a view, check render effects and read drawn pixels.
 */
package app.ui.label;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderNode;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts KonyMain with a vertical screen to show labels on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LabelTestBase {

	protected KonyMain main;
	protected LinearLayout screen;

	@Before
	public void start() {
		main = Robolectric.buildActivity(KonyMain.class).setup().get();
		screen = new LinearLayout(main);
		screen.setOrientation(LinearLayout.VERTICAL);
		main.setContentView(screen);
	}

	@After
	public void resetFlags() {
		// These flags are static and outlive the activity, so they are reset after every test
		// rather than trusted to start false.
		KonyMain.DEBUG = KonyMain.enableViewID = KonyMain.enableBox2FlexConversion = false;
		AccessibilityConfig.accessibilityEnabled = false;
	}

	/** A table from key, value pairs. */
	static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		// Values are read in pairs; an odd count throws ArrayIndexOutOfBoundsException when the
		// last key has no value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	static LuaTable list(Object... items) {
		LuaTable table = new LuaTable();
		for (Object item : items) {
			// Items go into the table's list part, not keyed entries, so list(10.0, 2.0, 10.0,
			// 2.0) is a four-item array table.
			table.list.add(item);
		}
		return table;
	}

	/** id, skin, text, visible, weight, hExpand, vExpand, alignment */
	static LabelWidget positional(Object skin, String text, Object alignment) {
		// Fixes id "lbl", visible true, weight 100.0, hExpand true and vExpand false, so only the
		// skin, text and alignment vary between tests.
		return new LabelWidget(new Object[] { "lbl", skin, text, true, 100.0, true, false, alignment });
	}

	View show(LabelWidget widget) {
		View view = widget.getWidget();
		screen.addView(view);
		// Idling after adding lets layout run, so sizes and isShown reflect a laid-out view when
		// the caller checks them.
		idle();
		return view;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static KonyLabel labelOf(View view) {
		// Positional labels come wrapped in a container whose first child is the label, while
		// table-built labels are the view itself.
		return view instanceof KonyLabel ? (KonyLabel) view : (KonyLabel) ((ViewGroup) view).getChildAt(0);
	}

	/** Whether the view has a render effect; the check removes it. */
	static boolean takeRenderEffect(View view) throws ReflectiveOperationException {
		Field field = View.class.getDeclaredField("mRenderNode");
		field.setAccessible(true);
		// RenderNode.setRenderEffect returns whether the value changed, so setting null returns
		// true only if an effect was present, and it clears that effect too.
		return ((RenderNode) field.get(view)).setRenderEffect(null);
	}

	/** The colour a drawable paints at (x, y) of a 20 by 20 area. */
	static int paintedAt(Drawable drawable, int x, int y) {
		// A new ARGB_8888 bitmap starts fully transparent, so a pixel the drawable doesn't paint
		// reads as 0.
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 20, 20);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
