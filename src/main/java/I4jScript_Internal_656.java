/*
 * Computes a JVM maximum-heap option from the machine's physical memory, clamped according to the
 * build's target architecture. The result is returned as a string such as "-Xmx1024m".
 */
import com.install4j.api.SystemInfo;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_656 extends Script {
	private static final long serialVersionUID = 1L;
		
	private Object eval(InstallerContext context, InstallAction action) throws Exception
	{
		// Dividing by 1024 twice converts the byte count to megabytes, using integer division.
		long physicalMemory = Math.round(SystemInfo.getPhysicalMemory() / 1024 / 1024); 
		String bitness = context.getCompilerVariable("OS_ARCHITECTURE_SUPPORT");
		
		// On x86 the heap is clamped to 256–1024 MB: 128 gives 256, 512 stays 512, and 4096 gives
		// 1024.
		if (bitness.contentEquals("x86")) {
			if (physicalMemory < 256) {
				physicalMemory = 256;
			}
			else if (physicalMemory > 1024) {
				physicalMemory = 1024;
			}
		}
		else if(bitness.contentEquals("x64")) {
			if (physicalMemory < 256) {
				physicalMemory = 256;
			}
			else if (physicalMemory >= 2048) {
				physicalMemory = Math.round(physicalMemory * 0.5); 
			}
		}
				
		// Any other architecture value leaves the megabyte figure unclamped.
		return "-Xmx" + physicalMemory + "m";
	};
	
	protected Object evaluate(Object[] args) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
	}

}
