/*
 * Stand-in for gdi32, part of Windows (the host this machine lacks): only the one function the fonts actions call
 * through JNA. Built by the Maven build with gcc into target/, where -Djna.library.path finds it.
 */
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

/* The name is relative to the Windows Fonts folder, %WINDIR%\Fonts: 1 when that font file is there and readable,
 * else 0. */
int AddFontResourceA(const char *fileName)
{
    const char *windir = getenv("WINDIR");
    char path[4096];

    if (windir == NULL || fileName == NULL
            || snprintf(path, sizeof path, "%s/Fonts/%s", windir, fileName) >= (int) sizeof path) {
        return 0;
    }
    return access(path, R_OK) == 0 ? 1 : 0;
}
