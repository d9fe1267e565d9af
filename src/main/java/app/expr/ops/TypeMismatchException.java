/*
 * Unchecked exception whose message embeds both operands through String.valueOf, so a null operand
 * prints as null.
 */
package app.expr.ops;

public final class TypeMismatchException extends RuntimeException {
    public TypeMismatchException(Object leftValue, Object rightValue) {
        super("Оператор не знает что делать с такими типами: Тип1=" + String.valueOf(leftValue) + " Тип2=" + String.valueOf(rightValue));
    }
}
