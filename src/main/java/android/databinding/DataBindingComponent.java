package android.databinding;

/**
 * The binding component of this app (what the data-binding compiler generates): the layouts use no
 * instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
