// Stand-in for the IDE's Xtend label provider (io.toro.coder.xtend.common.ui.control): text and image by function.
package io.toro.coder.xtend.common.ui.control;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.xbase.lib.Functions.Function1;

/** Elements of another type, or without a function, get the plain label. */
public class ConfigurableLabelProvider<T> extends LabelProvider {
  private final Class<T> type;
  private Function1<? super T, ? extends String> text;
  private Function1<? super T, ? extends Image> image;

  public ConfigurableLabelProvider(Class<T> type) {
    this.type = type;
  }

  public void setText(Function1<? super T, ? extends String> text) {
    this.text = text;
  }

  public void setImage(Function1<? super T, ? extends Image> image) {
    this.image = image;
  }

  @Override
  public String getText(Object element) {
    return text != null && type.isInstance(element) ? text.apply(type.cast(element)) : super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    return image != null && type.isInstance(element) ? image.apply(type.cast(element)) : super.getImage(element);
  }
}
