// Stand-in for Fabric Loader: @Environment, the side a class belongs to. See README "Stand-ins".
package net.fabricmc.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Environment {
    EnvType value();
}
