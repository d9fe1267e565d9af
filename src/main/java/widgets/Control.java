package widgets;

// Интерфейс элемента управления
public interface Control extends Widget
{
}
