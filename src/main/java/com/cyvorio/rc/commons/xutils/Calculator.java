/*
 * Evaluates arithmetic strings by recursive descent. calculate normalises the text, then parseSum,
 * parseProduct and parseFactor share one cursor, position, and each consumes what it recognises
 * and leaves the rest to its caller. Precedence comes from that nesting, and a value counts only
 * if the cursor reached the end of the string.
 */
package com.cyvorio.rc.commons.xutils;

/**
 * 计算四则运算式的值：数字（可带小数）、+ - × ÷ * /、全角或半角括号，乘除先于加减。
 */
public class Calculator {

    private final String expression;
    private int position;

    private Calculator(String expression) {
        this.expression = expression;
    }

    /**
     * 算式的值；算式不完整或含其他字符时为 NaN。例："2+3×(4-1)" 得 11。
     */
    public static double calculate(String expression) {
        if (expression == null) {
            return Double.NaN;
        }
        // Whitespace is removed and full-width parentheses, × and ÷ are mapped to ASCII, so the
        // parser only has to handle ( ) * /.
        Calculator calculator = new Calculator(expression.replaceAll("\\s", "")
                .replace('（', '(').replace('）', ')').replace('×', '*').replace('÷', '/'));
        try {
            double value = calculator.parseSum();
            // Input the grammar cannot consume ends early: in "2+3)" parsing stops at ")" with
            // position 3 of 4, so the result is NaN.
            return calculator.position == calculator.expression.length() ? value : Double.NaN;
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private double parseSum() {
        double value = parseProduct();
        while (position < expression.length()) {
            char op = expression.charAt(position);
            if (op != '+' && op != '-') {
                break;
            }
            position++;
            // Left-associative: "8-3-2" is (8-3)-2 = 3.
            value = op == '+' ? value + parseProduct() : value - parseProduct();
        }
        return value;
    }

    private double parseProduct() {
        double value = parseFactor();
        while (position < expression.length()) {
            char op = expression.charAt(position);
            if (op != '*' && op != '/') {
                break;
            }
            position++;
            // Division follows double rules, so a zero divisor gives Infinity or NaN rather than
            // an exception.
            value = op == '*' ? value * parseFactor() : value / parseFactor();
        }
        return value;
    }

    private double parseFactor() {
        if (position < expression.length() && expression.charAt(position) == '(') {
            position++;
            double value = parseSum();
            if (position >= expression.length() || expression.charAt(position) != ')') {
                throw new NumberFormatException("missing )");
            }
            position++;
            return value;
        }
        // Only digits and dots form a number, so a sign is never part of one: "-5" gives an empty
        // substring here and so NaN.
        int start = position;
        while (position < expression.length()
                && (Character.isDigit(expression.charAt(position)) || expression.charAt(position) == '.')) {
            position++;
        }
        return Double.parseDouble(expression.substring(start, position));
    }
}
