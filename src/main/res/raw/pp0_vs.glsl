// Full-screen quad: aPos xy corner, zw 0..1; uTcPars0 scales (xy) and offsets (zw) the texture
// coordinate (a flip). Under ABER, uTcPars2.xy is the red/blue shift at the screen edge.
attribute vec4 aPos;

uniform vec4 uTcPars0;
uniform vec4 uTcPars1;
uniform vec4 uTcPars2;

varying vec2 vTc;
#ifdef ABER
varying vec2 vTcR;
varying vec2 vTcB;
#endif

void main()
{
	gl_Position = vec4(aPos.xy, 0.0, 1.0);
	vTc = aPos.zw * uTcPars0.xy + uTcPars0.zw;
#ifdef ABER
	vTcR = vTc + uTcPars2.xy * aPos.xy;
	vTcB = vTc - uTcPars2.xy * aPos.xy;
#endif
}
