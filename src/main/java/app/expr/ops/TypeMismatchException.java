package app.expr.ops;

/**
 * Unchecked, so operators can raise it from handle without declaring it.
 */
public final class TypeMismatchException extends RuntimeException {
    public TypeMismatchException(Object o1, Object o2) {
        // Either operand may be null; String.valueOf prints "null" for it.
        super("Оператор не знает что делать с такими типами: Тип1=" + String.valueOf(o1) + " Тип2=" + String.valueOf(o2));
    }
}
