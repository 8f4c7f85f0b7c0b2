/* Stand-in for the vendor's native library behind com.bravador.Hardward: answers for this JVM. */
package shadows;

import com.bravador.Hardward;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Hardward.class)
public class ShadowHardward {
    @Implementation
    protected static int is64bitCPU() {
        return System.getProperty("os.arch").contains("64") ? 1 : 0;
    }
}
