/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package ralmetix.Merchandizer.events;

public class DefaultEvent {
}
