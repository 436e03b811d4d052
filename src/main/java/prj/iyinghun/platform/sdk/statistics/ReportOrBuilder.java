/*
 * Declares the same fifteen read accessors as EventOrBuilder, in another order, for a report
 * message: text fields as String or ByteString, and presence checks only for time, location and
 * state.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ReportOrBuilder extends MessageOrBuilder {
    EventProtos.Extra getExtra();

    EventProtos.Time getTime();

    boolean hasTime();

    EventProtos.Location getLocation();

    EventProtos.Device getDevice();

    boolean hasLocation();

    EventProtos.State getState();

    EventProtos.Network getNetwork();

    String getName();

    ByteString getNameBytes();

    String getValue();

    ByteString getValueBytes();

    String getKey();

    ByteString getKeyBytes();

    boolean hasState();
}
