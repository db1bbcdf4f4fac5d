// Full-target quad: aPos xy corner, zw 0..1; uTcPars0/uTcPars1 scale (xy) and offset (zw) the
// texture coordinates of sTex0/sTex1.
attribute vec4 aPos;

uniform vec4 uTcPars0;
uniform vec4 uTcPars1;

varying vec2 vTc0;
varying vec2 vTc1;

void main()
{
	gl_Position = vec4(aPos.xy, 0.0, 1.0);
	vTc0 = aPos.zw * uTcPars0.xy + uTcPars0.zw;
	vTc1 = aPos.zw * uTcPars1.xy + uTcPars1.zw;
}
