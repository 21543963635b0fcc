/*
 * Part of the native stand-ins in stubs/native: the plain slope threshold QRS detector that the
 * SQDL, ADLib, ETM and SAECG stand-ins share. The summed absolute slope of the valid leads over two
 * samples is compared with 40 % of the recent slope peak (which decays over about two seconds); a
 * crossing outside a 250 ms refractory period, with at least 50 uV of slope, is a QRS.
 */
#ifndef QRS_DETECT_H
#define QRS_DETECT_H

#include <math.h>
#include <string.h>

#define QRS_MAX_LEADS 64

typedef struct {
    double prev1[QRS_MAX_LEADS], prev2[QRS_MAX_LEADS];
    double peak;
    long count; /* samples seen */
    long last;  /* sample number of the last QRS, -1 before the first */
} QRS_DETECTOR;

static void qrs_reset(QRS_DETECTOR *q)
{
    memset(q, 0, sizeof(*q));
    q->last = -1;
}

/* Feeds one sample of every lead in microvolt (valid may be NULL: all valid); returns 1 at a QRS. */
static int qrs_step(QRS_DETECTOR *q, const double *uV, const int *valid, int leads, double fs)
{
    double slope = 0.0;
    for (int lead = 0; lead < leads && lead < QRS_MAX_LEADS; lead++) {
        if (valid == NULL || valid[lead]) {
            slope += fabs(uV[lead] - q->prev2[lead]);
        }
        q->prev2[lead] = q->prev1[lead];
        q->prev1[lead] = uV[lead];
    }
    q->peak = fmax(q->peak * exp(-1.0 / (2.0 * fs)), slope);
    const int outsideRefractory = q->last < 0 || q->count - q->last > (long) (0.25 * fs);
    const int qrs = outsideRefractory && q->count >= 2 && slope > 50.0 && slope >= 0.4 * q->peak;
    if (qrs) {
        q->last = q->count;
    }
    q->count++;
    return qrs;
}

#endif
