package widgets;

// Интерфейс для элемента изображения: размер
public interface Sized
{
  /**
   * Width and height are plain ints with no unit or range fixed here.
   */
  public int getWidth(); // ширина
  public int getHeight(); // высота
}
