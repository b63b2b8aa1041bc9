// Stand-in for the interface the data-binding compiler generates for each app; it lists the
// binding adapters that need an instance, and this app has none.
package androidx.databinding;

public interface DataBindingComponent {
}
