package prj.iyinghun.platform.sdk.common;

/**
 * 描述: 占位类
 */

final class EmptyMarker {
}
