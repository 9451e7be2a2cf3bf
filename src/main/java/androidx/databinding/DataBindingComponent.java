package androidx.databinding;

/**
 * The data-binding compiler generates this interface in every app that uses data binding; no
 * binding adapter of this app takes a component, so it is empty.
 */
public interface DataBindingComponent {
}
