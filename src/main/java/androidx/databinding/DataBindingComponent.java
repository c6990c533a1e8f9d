package androidx.databinding;

// Stands for the interface the data-binding compiler generates for this app.
public interface DataBindingComponent {
}
