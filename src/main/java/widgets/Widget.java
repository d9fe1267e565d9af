package widgets;

// Интерфейс произвольного виджета: размер виджета
public interface Widget extends Sized { /* aggregator of size queries */ }
