package app.gesture;

/**
 * Marks the gestures that are not bound to a screen edge (PagingGesture.isEdgeGesture).
 */
public interface GenericGesture {
}
