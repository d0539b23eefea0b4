package androidx.databinding;

/**
 * Generated in a normal Android build from the binding adapters a project declares; this project
 * declares none, so it is empty. The data-binding runtime names it in its signatures.
 */
public interface DataBindingComponent {
}
