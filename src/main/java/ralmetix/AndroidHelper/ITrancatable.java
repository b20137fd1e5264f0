package ralmetix.AndroidHelper;

/**
 * Marks an object whose JSON form TruncateFields may shorten by cutting its @TrancatableField
 * fields.
 */
public interface ITrancatable {
}
