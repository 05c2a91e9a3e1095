package me.ixverio.bottomsheet;

/**
 * Marker interface for a bottom sheet
 */
public interface BottomSheetMarker {

   // Marker
}
