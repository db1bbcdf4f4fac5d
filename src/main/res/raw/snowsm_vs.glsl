// Snow flakes falling through the box at uPosW.xyz of size uSizes (time uPosW.w). aPos: xy
// place in the box, z start height; aTc0: fall rate and phase; aNorm: xy triangle corner, zw
// texture coordinate; aTanS/aTanT: random sway. uVecX/uVecY are the camera axes times the
// flake size.
attribute vec3 aPos;
attribute vec2 aTc0;
attribute vec4 aNorm;
attribute vec4 aTanS;
attribute vec4 aTanT;

uniform vec4 uMatVP[4];
uniform vec4 uPosW;
uniform vec4 uDPos01;
uniform vec4 uSizes;
uniform vec3 uVecX;
uniform vec3 uVecY;

varying vec2 vTc;
varying float vAlpha;

void main()
{
	float t = uPosW.w;
	float fall = t * aTc0.x;
	vec2 sway = aTanS.xy * 0.03 * sin(fall * 12.0 + aTanT.xy * 6.2832);
	vec3 f = fract(vec3(aPos.xy + sway, aPos.z + aTc0.y - fall) + uDPos01.xyz);
	vec4 w = vec4(uPosW.xyz + f * uSizes.xyz + aNorm.x * uVecX + aNorm.y * uVecY, 1.0);
	gl_Position = vec4(dot(uMatVP[0], w), dot(uMatVP[1], w), dot(uMatVP[2], w), dot(uMatVP[3], w));
	vTc = aNorm.zw;
	vAlpha = clamp(min(f.z, 1.0 - f.z) * 10.0, 0.0, 1.0);
}
