// Stand-in for treasure's @Preferences annotation (com.baoyz.treasure): marks an interface whose
// getters and setters are stored in SharedPreferences; Treasure.get creates its implementation.
package com.baoyz.treasure;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Preferences {
}
