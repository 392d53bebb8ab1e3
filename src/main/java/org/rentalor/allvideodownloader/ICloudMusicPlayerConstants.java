/*
 * A marker interface with no members; implementing it adds nothing.
 */
package org.rentalor.allvideodownloader;

public interface ICloudMusicPlayerConstants {
}
