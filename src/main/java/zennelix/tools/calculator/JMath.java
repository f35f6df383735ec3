/*
 * Evaluates the expression in a single recursive-descent pass, with pos as the shared cursor that
 * every parse method advances. Precedence runs from parseExpression (+, -) through parseTerm (×, ÷
 * and implicit multiplication), parseUnary (signs) and parsePower (^) down to parsePrimary
 * (parentheses, π, √, functions and numbers). Any parse error is a RuntimeException, which
 * GetValue turns into NaN.
 */
package zennelix.tools.calculator;

/**
 * Evaluates a calculator expression as typed on the calculator keys: numbers, + - × ÷ (or * /),
 * ^, parentheses, π, √ and the functions sin cos tan cot sec csc (radians) and log (base 10).
 * A number, π or ")" followed by "(", a number, π, √ or a function multiplies (2π, 3(1+2)).
 * A malformed expression gives NaN.
 */
public class JMath {
    private final String express;
    private int pos;

    public JMath(String express) {
        this.express = express == null ? "" : express;
    }

    public double GetValue() {
        // Resetting the cursor lets the same instance be evaluated again.
        pos = 0;
        try {
            double value = parseExpression();
            skipBlanks();
            // Leftover text after a complete expression makes the whole input invalid. For
            // example, "2)" stops before ")" and gives NaN. An empty string fails in parsePrimary
            // and also gives NaN.
            if (pos != express.length()) {
                return Double.NaN;
            }
            return value;
        } catch (RuntimeException e) {
            // Also catches the NumberFormatException from a number such as 1.2.3.
            return Double.NaN;
        }
    }

    private void skipBlanks() {
        while (pos < express.length() && Character.isWhitespace(express.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Returns '\0' at the end of the input. That character matches no operator or operand, so
     * every loop stops there.
     */
    private char peek() {
        skipBlanks();
        return pos < express.length() ? express.charAt(pos) : '\0';
    }

    private boolean startsWith(String s) {
        skipBlanks();
        return express.startsWith(s, pos);
    }

    // expr := term (('+' | '-') term)*
    private double parseExpression() {
        double value = parseTerm();
        while (true) {
            char c = peek();
            if (c == '+') {
                pos++;
                value += parseTerm();
            } else if (c == '-') {
                pos++;
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    // term := unary (('×' | '÷' | '*' | '/') unary | unary-starting-with-an-operand)*
    private double parseTerm() {
        double value = parseUnary();
        while (true) {
            char c = peek();
            if (c == '×' || c == '*') {
                pos++;
                value *= parseUnary();
            } else if (c == '÷' || c == '/') {
                pos++;
                value /= parseUnary();
            } else if (startsOperand()) {
                // Implicit multiplication binds like ×, so "2π÷2" is (2·π)÷2 and "3(1+2)" is 9.
                value *= parseUnary();
            } else {
                return value;
            }
        }
    }

    private boolean startsOperand() {
        char c = peek();
        return Character.isDigit(c) || c == '.' || c == '(' || c == 'π' || c == '√' || functionAt() != null;
    }

    // unary := ('-' | '+') unary | power
    private double parseUnary() {
        char c = peek();
        if (c == '-') {
            pos++;
            // A sign applies to a whole power, so "-2^2" is -(2^2) = -4.
            return -parseUnary();
        }
        if (c == '+') {
            pos++;
            return parseUnary();
        }
        return parsePower();
    }

    // power := primary ('^' unary)?   (right associative)
    private double parsePower() {
        double base = parsePrimary();
        if (peek() == '^') {
            pos++;
            // The exponent is parsed by parseUnary, which reaches parsePower again, so ^ groups to
            // the right: 2^3^2 = 2^9 = 512. The exponent may carry a sign, as in 2^-1 = 0.5.
            return Math.pow(base, parseUnary());
        }
        return base;
    }

    private static final String[] FUNCTIONS = {"sin", "cos", "tan", "cot", "sec", "csc", "log"};

    /**
     * startsWith skips blanks first, so a name after spaces is still found. Returns null when no
     * function name starts at pos.
     */
    private String functionAt() {
        for (String f : FUNCTIONS) {
            if (startsWith(f)) {
                return f;
            }
        }
        return null;
    }

    private double parsePrimary() {
        char c = peek();
        if (c == '(') {
            pos++;
            double value = parseExpression();
            // An unclosed parenthesis throws, and GetValue returns NaN.
            if (peek() != ')') {
                throw new IllegalArgumentException("missing )");
            }
            pos++;
            return value;
        }
        if (c == 'π') {
            pos++;
            return Math.PI;
        }
        if (c == '√') {
            pos++;
            // The radicand is a single unary term, so √4+5 is 2+5 = 7 and √2^2 is √4 = 2.
            return Math.sqrt(parseUnary());
        }
        String f = functionAt();
        if (f != null) {
            pos += f.length();
            // A function's argument is also a single unary term, with no parentheses needed. So
            // "sin π/2" is sin(π)/2, not sin(π/2).
            double x = parseUnary();
            switch (f) {
                case "sin":
                    return Math.sin(x);
                case "cos":
                    return Math.cos(x);
                case "tan":
                    return Math.tan(x);
                case "cot":
                    // cot, sec and csc are reciprocals. Where the divisor is 0, double division
                    // gives an infinity rather than an exception.
                    return 1 / Math.tan(x);
                case "sec":
                    return 1 / Math.cos(x);
                case "csc":
                    return 1 / Math.sin(x);
                default:
                    // log is base 10. A negative argument gives NaN and zero gives negative
                    // infinity.
                    return Math.log10(x);
            }
        }
        if (Character.isDigit(c) || c == '.') {
            int start = pos;
            // Takes every following digit and dot without skipping blanks. So "1 2" is read as two
            // numbers, and parseTerm multiplies them implicitly to 2.
            while (pos < express.length() && (Character.isDigit(express.charAt(pos)) || express.charAt(pos) == '.')) {
                pos++;
            }
            return Double.parseDouble(express.substring(start, pos));
        }
        throw new IllegalArgumentException("unexpected " + c);
    }
}
