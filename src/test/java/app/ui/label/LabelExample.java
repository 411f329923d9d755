/*
 * Runs one Robolectric test that starts KonyMain, gives it a vertical LinearLayout as content and
 * builds three labels, one from positional values and two from tables. Each label's view is added
 * to the layout, and the main looper is run so the views are measured and laid out. The title's
 * text is then changed and the looper idled again. Finally it prints, for each label, the text its
 * KonyLabel shows, whether it is visible and the stored line count. Nothing is asserted; the
 * printed lines are the result.
 */
package app.ui.label;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyLabel;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds labels as an app's script does, shows them on KonyMain's screen and prints what each
 * shows: mvn -q test -Dtest=LabelExample
 */
@RunWith(RobolectricTestRunner.class)
public class LabelExample {

	@Test
	public void run() {
		KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
		LinearLayout screen = new LinearLayout(main);
		screen.setOrientation(LinearLayout.VERTICAL);
		main.setContentView(screen);

		// label.new(id, skin, text, visible, weight, hExpand, vExpand, alignment)
		LuaTable titleSkin = new LuaTable();
		titleSkin.setTable("fontColor", "#FFFFFF");
		titleSkin.setTable("backgroundColor", "#1565C0");
		titleSkin.setTable("textTransform", "uppercase");
		// The eight values follow the order in the comment above, so weight is 100.0, hExpand is
		// true, vExpand is false and alignment is 5.0.
		LabelWidget title = new LabelWidget(new Object[] { "title", titleSkin, "Welcome", true, 100.0, true, false, 5.0 });

		// label.new({base}, {layout}, {platform})
		LuaTable base = new LuaTable();
		base.setTable("id", "body");
		base.setTable("text", "A label built from tables wraps its text over as many lines as it needs "
				+ "unless maxNumberOfLines says otherwise.");
		base.setTable("maxNumberOfLines", 2.0);
		base.setTable("textTruncatePosition", 2.0);
		LuaTable layout = new LuaTable();
		layout.setTable("contentAlignment", 1.0);
		LabelWidget body = new LabelWidget(base, layout, new LuaTable());
		// LuaNil.nil stands for an absent script value, here for the skin and the weight, and the
		// text is empty.
		LabelWidget empty = new LabelWidget(new Object[] { "empty", LuaNil.nil, "", true, LuaNil.nil, false, false, 5.0 });

		screen.addView(title.getWidget());
		screen.addView(body.getWidget());
		screen.addView(empty.getWidget());
		// Idling runs queued main-looper work, so the views have real sizes before the title's
		// text changes.
		shadowOf(Looper.getMainLooper()).idle();

		title.setTable("text", "Welcome back");
		shadowOf(Looper.getMainLooper()).idle();

		for (LabelWidget label : new LabelWidget[] { title, body, empty }) {
			// A positional label's getWidget returns a LinearLayout holding the KonyLabel at index
			// 0, while the table form returns the KonyLabel itself, so both shapes must be
			// handled.
			KonyLabel view = (KonyLabel) (label.getWidget() instanceof KonyLabel ? label.getWidget()
					: ((LinearLayout) label.getWidget()).getChildAt(0));
			System.out.println(label + " shows \"" + view.getLabelText() + "\", "
					+ (view.getVisibility() == View.VISIBLE ? "visible" : "hidden") + ", "
					+ label.getProperty(LabelWidget.KEY_NUMBER_OF_LINES) + " line(s)");
		}
	}
}
