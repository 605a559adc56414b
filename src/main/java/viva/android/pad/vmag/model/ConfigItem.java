package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * Client configuration, the result type of ParserHelper.getConfigItem.
 */
public class ConfigItem implements Serializable {
}
