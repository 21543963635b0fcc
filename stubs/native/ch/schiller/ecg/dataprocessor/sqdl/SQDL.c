/*
 * Stand-in for the maker's native SQDL QRS detector library, which cannot be had. It exports every
 * function that SQDLJnaInterface declares. The detector is the plain slope threshold detector of
 * qrs_detect.h; a QRS sets bit 0x02 in the global events of that sample. The heart rate is the mean
 * of the last RR intervals (as many as SQDL_SetAverRRIntervals asks for). Return codes: 0 OK,
 * 1 invalid handle or argument, 2 not initialised, 3 buffer too small.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>

#include "ecg_data.h"
#include "qrs_detect.h"

#define SQDL_OK 0
#define SQDL_ERR_ARG 1
#define SQDL_ERR_INIT 2
#define SQDL_ERR_BUFFER 3
#define QRS_EVENT 0x02
#define LEAD_INVALID 0x01
#define MAX_RR 64

typedef struct {
    int leads, samples, averRR, mode, algorithm, fs_mHz, res_nV, initialised;
    QRS_DETECTOR detector;
    long rr[MAX_RR];
    int rrCount, rrNext;
} SQDL;

int SQDL_GetVersion(char *buf)
{
    if (buf == NULL) {
        return SQDL_ERR_ARG;
    }
    memset(buf, 0, 256);
    snprintf(buf, 256, "SQDL stand-in 1.0");
    return SQDL_OK;
}

int SQDL_Create(void **handle)
{
    if (handle == NULL) {
        return SQDL_ERR_ARG;
    }
    SQDL *q = calloc(1, sizeof(SQDL));
    if (q == NULL) {
        return SQDL_ERR_ARG;
    }
    q->averRR = 4;
    qrs_reset(&q->detector);
    *handle = q;
    return SQDL_OK;
}

int SQDL_Destroy(void **handle)
{
    if (handle == NULL || *handle == NULL) {
        return SQDL_ERR_ARG;
    }
    free(*handle);
    *handle = NULL;
    return SQDL_OK;
}

int SQDL_ResetStates(SQDL *q)
{
    if (q == NULL) {
        return SQDL_ERR_ARG;
    }
    qrs_reset(&q->detector);
    q->rrCount = 0;
    q->rrNext = 0;
    return SQDL_OK;
}

int SQDL_Reset(SQDL *q)
{
    if (q == NULL) {
        return SQDL_ERR_ARG;
    }
    memset(q, 0, sizeof(SQDL));
    q->averRR = 4;
    qrs_reset(&q->detector);
    return SQDL_OK;
}

int SQDL_SetNbrOfLeads(SQDL *q, int leads)
{
    if (q == NULL || leads < 1 || leads > QRS_MAX_LEADS) {
        return SQDL_ERR_ARG;
    }
    if (leads != q->leads) {
        q->initialised = 0;
    }
    q->leads = leads;
    return SQDL_OK;
}

int SQDL_SetNbrOfSmpls(SQDL *q, int samples)
{
    if (q == NULL || samples < 1) {
        return SQDL_ERR_ARG;
    }
    q->samples = samples;
    return SQDL_OK;
}

int SQDL_SetAverRRIntervals(SQDL *q, int count)
{
    if (q == NULL || count < 1 || count > MAX_RR) {
        return SQDL_ERR_ARG;
    }
    q->averRR = count;
    return SQDL_OK;
}

int SQDL_SetMode(SQDL *q, int mode)
{
    if (q == NULL || (mode != 0 && mode != 1)) {
        return SQDL_ERR_ARG;
    }
    q->mode = mode;
    return SQDL_OK;
}

int SQDL_SetAlgorithm(SQDL *q, int algorithm, int fs_mHz, int res_nV)
{
    if (q == NULL || (algorithm != 10 && algorithm != 20 && algorithm != 30) || fs_mHz < 1 || res_nV < 1) {
        return SQDL_ERR_ARG;
    }
    q->algorithm = algorithm;
    q->fs_mHz = fs_mHz;
    q->res_nV = res_nV;
    return SQDL_OK;
}

int SQDL_GetDelay(SQDL *q, int type, int *delay)
{
    if (q == NULL || delay == NULL || (type != 1 && type != 2)) {
        return SQDL_ERR_ARG;
    }
    /* the slope of sample n is known at sample n: the detector marks without delay */
    *delay = 0;
    return SQDL_OK;
}

int SQDL_Init(SQDL *q)
{
    if (q == NULL || q->leads < 1 || q->fs_mHz < 1) {
        return SQDL_ERR_INIT;
    }
    q->initialised = 1;
    return SQDL_ResetStates(q);
}

int SQDL_ProcessOnline(SQDL *q, ECG_DATA *d)
{
    if (q == NULL || d == NULL) {
        return SQDL_ERR_ARG;
    }
    if (!q->initialised) {
        return SQDL_ERR_INIT;
    }
    if (d->nbrOfLeads > q->leads || d->nbrOfLeads > d->maxNbrOfLeads || d->nbrOfSmpls > d->maxNbrOfSmpls) {
        return SQDL_ERR_BUFFER;
    }
    const double fs = (d->fs_mHz > 0 ? d->fs_mHz : q->fs_mHz) / 1000.0;
    const double uV = (d->resolution_nV > 0 ? d->resolution_nV : q->res_nV) / 1000.0;
    for (int i = 0; i < d->nbrOfSmpls; i++) {
        double x[QRS_MAX_LEADS];
        int valid[QRS_MAX_LEADS];
        for (int lead = 0; lead < d->nbrOfLeads; lead++) {
            x[lead] = d->ecg[lead][i] * uV;
            valid[lead] = (d->leadEvts[lead][i] & LEAD_INVALID) == 0;
        }
        const long previous = q->detector.last;
        if (qrs_step(&q->detector, x, valid, d->nbrOfLeads, fs)) {
            d->globEvts[i] |= QRS_EVENT;
            if (previous >= 0) {
                q->rr[q->rrNext] = q->detector.last - previous;
                q->rrNext = (q->rrNext + 1) % q->averRR;
                if (q->rrCount < q->averRR) {
                    q->rrCount++;
                }
            }
        }
    }
    return SQDL_OK;
}

int SQDL_GetHR(SQDL *q, double *hr)
{
    if (q == NULL || hr == NULL) {
        return SQDL_ERR_ARG;
    }
    if (q->rrCount == 0) {
        *hr = 0.0;
        return SQDL_OK;
    }
    double sum = 0.0;
    for (int i = 0; i < q->rrCount; i++) {
        sum += q->rr[i];
    }
    *hr = 60.0 * (q->fs_mHz / 1000.0) / (sum / q->rrCount);
    return SQDL_OK;
}

ECG_DATA *SQDLED_Create(int maxLeads, int maxSmpls)
{
    return ecg_data_create(maxLeads, maxSmpls);
}

void SQDLED_Destroy(ECG_DATA **pp)
{
    ecg_data_destroy(pp);
}
