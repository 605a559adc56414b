package viva.android.pad.vmag.model;

import java.io.Serializable;

/**
 * One configuration entry of a user.
 */
public class UserConfigItem implements Serializable {
}
