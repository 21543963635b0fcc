/*
 * Stand-in for the maker's native SQDL QRS detector library, which cannot be had. It exports every
 * function that SQDLJnaInterface declares. The detector is a plain slope threshold detector: the
 * summed absolute slope of the valid leads is compared with an adaptive threshold (40 % of the
 * recent slope peak, which decays over about two seconds); a crossing outside a 250 ms refractory
 * period is a QRS and sets bit 0x02 in the global events of that sample. The heart rate is the mean
 * of the last RR intervals (as many as SQDL_SetAverRRIntervals asks for). Return codes: 0 OK,
 * 1 invalid handle or argument, 2 not initialised, 3 buffer too small.
 */
#include <math.h>
#include <stdio.h>
#include <string.h>

#include "ecg_data.h"

#define SQDL_OK 0
#define SQDL_ERR_ARG 1
#define SQDL_ERR_INIT 2
#define SQDL_ERR_BUFFER 3
#define QRS_EVENT 0x02
#define LEAD_INVALID 0x01
#define MAX_RR 64

typedef struct {
    int leads, samples, averRR, mode, algorithm, fs_mHz, res_nV, initialised;
    int32_t *prev1, *prev2;
    double peak;
    long sampleCounter, lastQrs;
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
    q->lastQrs = -1;
    *handle = q;
    return SQDL_OK;
}

int SQDL_Destroy(void **handle)
{
    if (handle == NULL || *handle == NULL) {
        return SQDL_ERR_ARG;
    }
    SQDL *q = *handle;
    free(q->prev1);
    free(q->prev2);
    free(q);
    *handle = NULL;
    return SQDL_OK;
}

int SQDL_ResetStates(SQDL *q)
{
    if (q == NULL) {
        return SQDL_ERR_ARG;
    }
    if (q->prev1 != NULL) {
        memset(q->prev1, 0, sizeof(int32_t) * (size_t) q->leads);
        memset(q->prev2, 0, sizeof(int32_t) * (size_t) q->leads);
    }
    q->peak = 0.0;
    q->sampleCounter = 0;
    q->lastQrs = -1;
    q->rrCount = 0;
    q->rrNext = 0;
    return SQDL_OK;
}

int SQDL_Reset(SQDL *q)
{
    if (q == NULL) {
        return SQDL_ERR_ARG;
    }
    free(q->prev1);
    free(q->prev2);
    memset(q, 0, sizeof(SQDL));
    q->averRR = 4;
    q->lastQrs = -1;
    return SQDL_OK;
}

int SQDL_SetNbrOfLeads(SQDL *q, int leads)
{
    if (q == NULL || leads < 1) {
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
    free(q->prev1);
    free(q->prev2);
    q->prev1 = calloc((size_t) q->leads, sizeof(int32_t));
    q->prev2 = calloc((size_t) q->leads, sizeof(int32_t));
    q->initialised = q->prev1 != NULL && q->prev2 != NULL;
    if (!q->initialised) {
        return SQDL_ERR_INIT;
    }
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
    const double decay = exp(-1.0 / (2.0 * fs));
    const long refractory = (long) (0.25 * fs);
    for (int i = 0; i < d->nbrOfSmpls; i++) {
        double slope = 0.0;
        for (int lead = 0; lead < d->nbrOfLeads; lead++) {
            const int32_t x = d->ecg[lead][i];
            if ((d->leadEvts[lead][i] & LEAD_INVALID) == 0) {
                slope += fabs((double) x - q->prev2[lead]) * uV;
            }
            q->prev2[lead] = q->prev1[lead];
            q->prev1[lead] = x;
        }
        q->peak = fmax(q->peak * decay, slope);
        const int outsideRefractory = q->lastQrs < 0 || q->sampleCounter - q->lastQrs > refractory;
        /* 50 uV of slope over two samples is the least that counts as a QRS */
        if (outsideRefractory && q->sampleCounter >= 2 && slope > 50.0 && slope >= 0.4 * q->peak) {
            d->globEvts[i] |= QRS_EVENT;
            if (q->lastQrs >= 0) {
                q->rr[q->rrNext] = q->sampleCounter - q->lastQrs;
                q->rrNext = (q->rrNext + 1) % q->averRR;
                if (q->rrCount < q->averRR) {
                    q->rrCount++;
                }
            }
            q->lastQrs = q->sampleCounter;
        }
        q->sampleCounter++;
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
