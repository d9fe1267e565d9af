package values;

/**
 * Представляет собой ячейку кэша. Помимо значения хранит его хэш-код.
 */
final class CacheEntry
{
	Value value;
	int hash;
	
	/**
	 * Конструктор значения для хранения в экземпляре кэша.
	 * @param value значение.
	 */
	public CacheEntry (Value value)
	{
		this.value = value;
		// The hash is taken once here, so a cached value must not change afterwards or lookups
		// will miss it.
		this.hash = value.hashCode();
	}
}
