// Stand-in for the sectioned RecyclerView adapter library: compares old and new items when a section's data is replaced.
package sections;

public interface DiffCallback<T> {
    boolean areItemsTheSame(T oldItem, T newItem);

    boolean areContentsTheSame(T oldItem, T newItem);

    Object getChangePayload(T oldItem, T newItem);
}
