/*
 * Tests the calculator reached from the home tools, once through its keys and once through JMath
 * directly. The first test presses key ids in order and reads the expression and result views. An
 * incomplete expression shows an error and unbalanced parentheses give a toast with no result. A
 * completed expression shows its value with digit grouping, deleting a key clears the result, and
 * dividing by zero shows the infinity text. The second test checks JMath's precedence, implied
 * products, functions and malformed input on its own.
 */
package zennelix.tools;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import zennelix.app.bill.AppEntity;
import zennelix.app.ystudy.R;
import zennelix.tools.calculator.JMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 63: the calculator from the home screen's tools. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppEntity.class)
public class CalculatorTest extends ToolScreens {

    @Test
    public void keysBuildTheExpressionAndEqualsShowsItsValueOnceTheParenthesesClose() {
        CalculatorActivity calc = fromHome("计算器", CalculatorActivity.class);
        // 1+ with nothing after it gives =错误 rather than a value.
        press(calc, R.id.num1, R.id.add, R.id.equals);
        assertEquals("=错误", shown(calc, R.id.express_result));
        // The parenthesis is still open at equals, so only the toast appears and the result stays
        // empty. Closing it then evaluates 1+2×(3−1) = 1+4 = 5.
        press(calc, R.id.clear, R.id.num1, R.id.add, R.id.num2, R.id.multiply, R.id.lparenthesis, R.id.num3, R.id.sub, R.id.num1, R.id.equals);
        assertEquals("亲，好事成双，括号也理应如此", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(calc, R.id.express_result));

        press(calc, R.id.rparenthesis, R.id.equals);
        assertEquals("1+2×(3-1)", shown(calc, R.id.express_edit_text));
        assertEquals("=5", shown(calc, R.id.express_result));

        press(calc, R.id.clear, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.divide, R.id.num3, R.id.equals);
        // 12345÷3 = 4115, shown grouped as 4,115.
        assertEquals("=4,115", shown(calc, R.id.express_result));
        press(calc, R.id.del);
        assertEquals("12345÷", shown(calc, R.id.express_edit_text));
        assertEquals("", shown(calc, R.id.express_result));
        // Replacing the deleted 3 with 0 gives 12345÷0, shown as positive infinity rather than an
        // error.
        press(calc, R.id.num0, R.id.equals);
        assertEquals("=正的无穷大", shown(calc, R.id.express_result));
    }

    @Test
    public void expressionsFollowPrecedenceImpliedProductsAndFunctionsAndNonsenseIsNaN() {
        assertEquals(7, new JMath("1+2×3").GetValue(), 0);
        assertEquals(9, new JMath("3(1+2)").GetValue(), 0);
        assertEquals(2 * Math.PI, new JMath("2π").GetValue(), 1e-12);
        // Unary minus binds looser than ^, so −2^3 is −(2^3) = −8. ^ groups to the right, so 2^3^2
        // = 2^9 = 512, not 8^2 = 64.
        assertEquals(-8, new JMath("-2^3").GetValue(), 0);
        assertEquals(512, new JMath("2^3^2").GetValue(), 0);
        assertEquals(1, new JMath("sin(π÷2)").GetValue(), 1e-12);
        // √16 = 4 and log100 = 2, so log here is base 10.
        assertEquals(6, new JMath("√16+log100").GetValue(), 1e-12);
        // A stray closing parenthesis or a double dot yields NaN instead of throwing.
        assertTrue(Double.isNaN(new JMath("2)+1").GetValue()));
        assertTrue(Double.isNaN(new JMath("1..2").GetValue()));
    }

    private static String shown(CalculatorActivity calc, int id) {
        return ((TextView) calc.findViewById(id)).getText().toString();
    }
}
