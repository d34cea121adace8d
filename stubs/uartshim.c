/*
 * Stand-in for a UART's line-status register (stubs/, not the product).
 * A pseudo-terminal refuses the ioctl TIOCSERGETLSR, and RXTX's event loop
 * then sends no serial events.  Preloaded into the terminal's JVM with
 * LD_PRELOAD, this ioctl answers TIOCSERGETLSR with "transmitter empty"
 * and hands every other call to the real ioctl.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdarg.h>
#include <sys/ioctl.h>

int ioctl(int fd, unsigned long req, ...)
{
	static int (*real_ioctl)(int, unsigned long, ...);
	va_list ap;
	void *arg;

	va_start(ap, req);
	arg = va_arg(ap, void *);
	va_end(ap);
	if (req == TIOCSERGETLSR) {
		*(int *)arg = TIOCSER_TEMT;
		return 0;
	}
	if (!real_ioctl)
		real_ioctl = (int (*)(int, unsigned long, ...))dlsym(RTLD_NEXT, "ioctl");
	return real_ioctl(fd, req, arg);
}
