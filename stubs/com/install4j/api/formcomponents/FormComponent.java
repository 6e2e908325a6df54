// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
package com.install4j.api.formcomponents;

public interface FormComponent {
}
