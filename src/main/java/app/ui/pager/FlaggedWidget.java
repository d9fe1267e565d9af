/*
 * Adds a persisted enabled flag to ContainerBase: write appends it after the base fields and read
 * takes it from the same position, so the two orders must stay matched.
 */
package app.ui.pager;

import app.container.ContainerBase;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public class FlaggedWidget extends ContainerBase
{
  public boolean enabled = true;
  
  @Override
  public void write(ObjectWriter writer) throws IOException
  {
    super.write(writer);
    writer.writeBoolean(enabled);
  }

  @Override
  public void read(ObjectReader reader) throws IOException
  {
    super.read(reader);
    this.enabled = reader.readBoolean();
  }
}
